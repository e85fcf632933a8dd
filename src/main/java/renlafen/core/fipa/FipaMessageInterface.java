/*
 * Adds string getters and setters for the performative and for each FIPA message parameter to the
 * base message interface, one get/set pair per parameter.
 */
package renlafen.core.fipa;

import renlafen.core.AktMessageInterface;

public interface FipaMessageInterface extends AktMessageInterface {
	
	/**
	 * FipaPrettyWriter uses the performative as the element name and skips a parameter when its
	 * getter returns an empty string or throws.
	 */
	public String get_performative();
	public String get_fipa_sender();
	public String get_fipa_receiver();
        public String get_fipa_content();
        public String get_reply_to();
        public String get_in_reply_to();
	public String get_language();
	public String get_encoding();
	public String get_ontology();
	public String get_reply_with();
	public String get_reply_by();
	public String get_conversation_id();
	public String get_protocol();
	
	public void set_performative(String object);
	public void set_fipa_sender(String object);
	public void set_fipa_receiver(String object);
        public void set_fipa_content(String object);
        public void set_reply_to(String object);
        public void set_in_reply_to(String object);
	public void set_language(String object);
	public void set_encoding(String object);
	public void set_ontology(String object);
	public void set_reply_with(String object);
	public void set_reply_by(String object);
	public void set_conversation_id(String object);
	public void set_protocol(String object);
	
	}
