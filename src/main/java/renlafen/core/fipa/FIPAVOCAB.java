/*
 * Builds, when the class loads, a fixed RDF vocabulary under one namespace for FIPA agent
 * messages. Each term is a pair: a package-visible local-name string and a public static Resource
 * or Property field. The static block fills each field from the namespace and its local name.
 * Resources name an identifier type, two protocols and the performatives; properties name the
 * message parameters. The pretty writer uses getURI for its fipa prefix declaration.
 */
package renlafen.core.fipa;

import com.hp.hpl.mesa.rdf.jena.common.ErrorHelper;
import com.hp.hpl.mesa.rdf.jena.common.PropertyImpl;
import com.hp.hpl.mesa.rdf.jena.common.ResourceImpl;
import com.hp.hpl.mesa.rdf.jena.model.Property;
import com.hp.hpl.mesa.rdf.jena.model.Resource;

public class FIPAVOCAB {
	/**
	 * Namespace ending in '#', so each local name follows the fragment mark, as in ...#agree.
	 */
	protected static final String uri = "http://vocab.example/fipa-renlafen.xml#";
	/**
	 * FipaPrettyWriter writes this value as the xmlns:fipa declaration, so every fipa: element it
	 * emits resolves to this namespace.
	 */
	public static String getURI(){return uri;}

	/**
	 * The local-name strings are read only by the static block, so changing one after the class
	 * loads does not alter the field already built from it.
	 */
	static String nagent_identifier = "agent-identifier";
	public static Resource agent_identifier = null;
	static String nrequest_protocol = "request-protocol";
	public static Resource request_protocol = null;
	static String nquery_protocol = "query-protocol";
	public static Resource query_protocol = null;
	static String nagree = "agree";
	public static Resource agree = null;
	static String nfailure = "failure";
	public static Resource failure = null;
	static String ninform = "inform";
	public static Resource inform = null;
	static String nnot_understood = "not-understood";
	public static Resource not_understood = null;
	static String nquery_if = "query-if";
	public static Resource query_if = null;
	static String nquery_ref = "query-ref";
	public static Resource query_ref = null;
	static String nrefuse = "refuse";
	public static Resource refuse = null;
	static String nrequest = "request";
	public static Resource request = null;

	/**
	 * From here on the fields are properties; the string, not the field name, decides the term, so
	 * fipa_sender maps to local name "sender".
	 */
	static String nid = "id";
	public static Property id = null;
	static String nfipa_sender = "sender";
	public static Property fipa_sender = null;
	static String nfipa_receiver = "receiver";
	public static Property fipa_receiver = null;
	static String ncontent = "content";
	public static Property content = null;
	static String nreply_to = "reply-to";
	public static Property reply_to = null;
	static String nin_reply_to = "in-reply-to";
	public static Property in_reply_to = null;
	static String nlanguage = "language";
	public static Property language = null;
	static String nencoding = "encoding";
	public static Property encoding = null;
	static String nontology = "ontology";
	public static Property ontology = null;
	static String nreply_with = "reply-with";
	public static Property reply_with = null;
	static String nreply_by = "reply-by";
	public static Property reply_by = null;
	static String nconversation_id = "conversation-id";
	public static Property conversation_id = null;
	static String nprotocol = "protocol";
	public static Property protocol = null;
	static String nname = "name";
	public static Property name = null;
	static String naddresses = "addresses";
	public static Property addresses = null;

	static{
		// A single try covers every construction in order, so if one throws, the fields set before
		// it keep their values and all later ones stay null.
		try{
			agent_identifier = new ResourceImpl(uri, nagent_identifier);
			request_protocol = new ResourceImpl(uri, nrequest_protocol);
			query_protocol = new ResourceImpl(uri, nquery_protocol);
			agree = new ResourceImpl(uri, nagree);
			failure = new ResourceImpl(uri, nfailure);
			inform = new ResourceImpl(uri, ninform);
			not_understood = new ResourceImpl(uri, nnot_understood);
			query_if = new ResourceImpl(uri, nquery_if);
			query_ref = new ResourceImpl(uri, nquery_ref);
			refuse = new ResourceImpl(uri, nrefuse);
			request = new ResourceImpl(uri, nrequest);
			id = new PropertyImpl(uri, nid);
			fipa_sender = new PropertyImpl(uri, nfipa_sender);
			fipa_receiver = new PropertyImpl(uri, nfipa_receiver);
			content = new PropertyImpl(uri, ncontent);
			reply_to = new PropertyImpl(uri, nreply_to);
			in_reply_to = new PropertyImpl(uri, nin_reply_to);
			language = new PropertyImpl(uri, nlanguage);
			encoding = new PropertyImpl(uri, nencoding);
			ontology = new PropertyImpl(uri, nontology);
			reply_with = new PropertyImpl(uri, nreply_with);
			reply_by = new PropertyImpl(uri, nreply_by);
			conversation_id = new PropertyImpl(uri, nconversation_id);
			protocol = new PropertyImpl(uri, nprotocol);
			name = new PropertyImpl(uri, nname);
			addresses = new PropertyImpl(uri, naddresses);
		}
		catch (Exception e)
		{
			// The exception is logged and swallowed, so class loading still completes even with
			// fields left null.
			ErrorHelper.logInternalError("RDF", 1, e);
		}
	}

}
