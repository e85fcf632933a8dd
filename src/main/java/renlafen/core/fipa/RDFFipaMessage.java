/*
 * Represents a FIPA agent message as RDF properties on the content resource of an RDFAktMessage,
 * and converts it to and from the parenthesised simple-message syntax. set_simple_message splits
 * that syntax on spaces and hands each keyword's value to a per-field setter. Each setter
 * overwrites the existing property value, or adds the property when looking it up raises
 * RDFException. The getters read the same properties back, giving an empty string when the lookup
 * raises RDFException, and get_simple_message rebuilds the syntax from them. The write methods
 * pass the whole message to FipaPrettyWriter.
 */
package renlafen.core.fipa;

import renlafen.core.AKTVOCAB;
import renlafen.core.RDFAktMessage;

import com.hp.hpl.mesa.rdf.jena.common.ResourceImpl;
import com.hp.hpl.mesa.rdf.jena.model.RDFException;
import com.hp.hpl.mesa.rdf.jena.model.Resource;
import com.hp.hpl.mesa.rdf.jena.vocabulary.RDF;

import java.io.Writer;
import java.net.URL;
import java.util.StringTokenizer;

public class RDFFipaMessage
  extends RDFAktMessage
    implements FipaMessageInterface {
  
  /**
   * Static but not final, so code in this package can change the value at run time.
   */
  static String HTTP_VERSION = "1.1";
  
  static final int BUFFER_SIZE = 10240;
  
  /**
   * Parses an empty simple message: set_simple_message finds no performative token, prints the
   * resulting exception and sets none of the FIPA properties.
   */
  public RDFFipaMessage() throws RDFException, Exception {
    this("", "", "");
  }
  /**
   * Each URL is turned into a string with toString, so a null URL throws NullPointerException
   * before the superclass runs.
   */
  public RDFFipaMessage(URL fromUrl, URL toUrl, String simpleMessage)
    throws RDFException, Exception {
    this(fromUrl.toString(), toUrl.toString(), simpleMessage);
  }
  /**
   * Passes the whole string to the superclass constructor; no simple-message parsing happens on
   * this path.
   */
  public RDFFipaMessage(String rdfmodel) throws RDFException, Exception {
    super(rdfmodel);
  }
  public RDFFipaMessage(String fromUri, String toUri, String simpleMessage)
    throws RDFException, Exception {
    super(fromUri, toUri, "");
    // The content's hasSimpleMessage statement is removed before parsing; if the content has none,
    // the RDFException from getProperty propagates out of this constructor.
    this.remove(this.get_content().getProperty(AKTVOCAB.hasSimpleMessage));
    this.set_simple_message(simpleMessage);
  }
  
    /***********/
    /* GETTERS */
    /***********/
  
  
    /* build the simple message syntax from the FIPA properties of the content */
  public String get_simple_message() {
    // The keywords are written in a fixed order; set_simple_message reads them in any order. Any
    // exception yields an empty string, not a partial one.
    try {
      String result = "(";
      // get_performative already maps SimpleContent to an empty string, so both tests mean the
      // same thing: with no performative there is no simple message at all.
      if (this.get_performative().equals("") ||
          this.get_performative().equals("SimpleContent")) {
        return "";
      }
      // Example: performative inform, sender a and content hi give "(inform :sender a :content
      // "hi" )", with a space before the closing parenthesis; set_simple_message strips the added
      // quotes again.
      result = result + this.get_performative() + " ";
      if (!this.get_fipa_sender().equals("")) {
        result = result + ":sender " + this.get_fipa_sender() + " ";
      }
      if (!this.get_fipa_receiver().equals("")) {
        result = result + ":receiver " + this.get_fipa_receiver() + " ";
      }
      if (!this.get_fipa_content().equals("")) {
        result = result + ":content \"" + this.get_fipa_content() + "\" ";
      }
      if (!this.get_reply_to().equals("")) {
        result = result + ":reply-to " + this.get_reply_to() + " ";
      }
      if (!this.get_in_reply_to().equals("")) {
        result = result + ":in-reply-to " + this.get_in_reply_to() + " ";
      }
      if (!this.get_language().equals("")) {
        result = result + ":language " + this.get_language() + " ";
      }
      if (!this.get_encoding().equals("")) {
        result = result + ":encoding " + this.get_encoding() + " ";
      }
      if (!this.get_ontology().equals("")) {
        result = result + ":ontology " + this.get_ontology() + " ";
      }
      if (!this.get_reply_with().equals("")) {
        result = result + ":reply-with " + this.get_reply_with() + " ";
      }
      if (!this.get_reply_by().equals("")) {
        result = result + ":reply-by " + this.get_reply_by() + " ";
      }
      if (!this.get_conversation_id().equals("")) {
        result = result + ":conversation-id " + this.get_conversation_id() + " ";
      }
      if (!this.get_protocol().equals("")) {
        result = result + ":protocol " + this.get_protocol() + " ";
      }
      result = result + ")";
      return result;
    } catch (Exception ex) {
      return "";
    }
  }
  
  /**
   * Returns the local name of the content's rdf:type, so a type that set_performative built from
   * FIPAVOCAB's URI and "inform" reads back as "inform". The SimpleContent type gives an empty
   * string, as does an RDFException from the lookup.
   */
  public String get_performative() {
    try {
      Resource type = this.get_content().getProperty(RDF.type).getResource();
      if (type.getLocalName().equals("SimpleContent")) {
        return "";
      } else {
        return type.getLocalName();
      }
    } catch (RDFException rdfe) {
      return "";
    }
  }
  
  
  /**
   * Like the getters below, returns the property's literal as text, or an empty string when the
   * lookup raises RDFException; callers cannot tell a missing property from one holding an empty
   * string.
   */
  public String get_fipa_sender() {
    try {
      return this.get_content().getProperty(FIPAVOCAB.fipa_sender).getLiteral().toString();
    } catch (RDFException rdfe) {
      return "";
    }
  }
  public String get_fipa_receiver() {
    try {
      return this.get_content().getProperty(FIPAVOCAB.fipa_receiver).getLiteral().toString();
    } catch (RDFException rdfe) {
      return "";
    }
  }
  public String get_fipa_content() {
    try {
      return this.get_content().getProperty(FIPAVOCAB.content).getLiteral().toString();
    } catch (RDFException rdfe) {
      return "";
    }
  }
  public String get_reply_to() {
    try {
      return this.get_content().getProperty(FIPAVOCAB.reply_to).getLiteral().toString();
    } catch (RDFException rdfe) {
      return "";
    }
  }
  public String get_in_reply_to() {
    try {
      return this.get_content().getProperty(FIPAVOCAB.in_reply_to).getLiteral().toString();
    } catch (RDFException rdfe) {
      return "";
    }
  }
  public String get_language() {
    try {
      return this.get_content().getProperty(FIPAVOCAB.language).getLiteral().toString();
    } catch (RDFException rdfe) {
      return "";
    }
  }
  public String get_encoding() {
    try {
      return this.get_content().getProperty(FIPAVOCAB.encoding).getLiteral().toString();
    } catch (RDFException rdfe) {
      return "";
    }
  }
  public String get_ontology() {
    try {
      return  this.get_content().getProperty(FIPAVOCAB.ontology).getLiteral().toString();
    } catch (RDFException rdfe) {
      return "";
    }
  }
  public String get_reply_with() {
    try {
      return this.get_content().getProperty(FIPAVOCAB.reply_with).getLiteral().toString();
    } catch (RDFException rdfe) {
      return "";
    }
  }
  public String get_reply_by() {
    try {
      return this.get_content().getProperty(FIPAVOCAB.reply_by).getLiteral().toString();
    } catch (RDFException rdfe) {
      return "";
    }
  }
  public String get_conversation_id() {
    try {
      return this.get_content().getProperty(FIPAVOCAB.conversation_id).getLiteral().toString();
    } catch (RDFException rdfe) {
      return "";
    }
  }
  public String get_protocol() {
    try {
      return this.get_content().getProperty(FIPAVOCAB.protocol).getLiteral().toString();
    } catch (RDFException rdfe) {
      return "";
    }
  }
  
  /************/
  /* SETTERS  */
  /************/
  
  public void set_performative(String text) {
    try {
      // The type resource is FIPAVOCAB's namespace plus text, which get_performative later reads
      // back as the local name. If the lookup fails, a type is added instead, and a failed add is
      // only printed.
      this.get_content().getProperty(RDF.type).set(new ResourceImpl(FIPAVOCAB.getURI(), text));
    } catch (RDFException rdfe) {
      try {
        this.get_content().addProperty(RDF.type, new ResourceImpl(FIPAVOCAB.getURI(), text));
      } catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
  }
  
  
  
  public void set_fipa_sender(String text) {
    try {
      // The setters below follow this pattern: overwrite the value of the existing statement, or
      // add the property when the lookup raises RDFException. An error from the add is printed to
      // standard output and never reaches the caller.
      this.get_content().getProperty(FIPAVOCAB.fipa_sender).set(text);
    }catch (RDFException rdfe) {
      try {
        this.get_content().addProperty(FIPAVOCAB.fipa_sender, text);
      } catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
  }
  public void set_fipa_receiver(String text) {
    // Unlike its siblings, this setter falls back to adding the property after any Exception from
    // the overwrite, not only after RDFException.
    try {
      this.get_content().getProperty(FIPAVOCAB.fipa_receiver).set(text);
    }catch (Exception rdfe) {
      try {
        this.get_content().addProperty(FIPAVOCAB.fipa_receiver, text);
      } catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
  }
  public void set_fipa_content(String text) {
    try {
      // Trimming first keeps leading whitespace from hiding an XML declaration. Everything up to
      // and including the first '>' is then dropped, so "<?xml version="1.0"?><a/>" becomes
      // "<a/>". The parameter itself is reassigned, so the fallback add also stores the stripped
      // text.
      text = text.trim();
      if (text.startsWith("<?xml version=")) {
        text = text.substring(text.indexOf('>')+1);
      }
      this.get_content().getProperty(FIPAVOCAB.content).set(text);
      
    }catch (RDFException rdfe) {
      try {
        /* the content is stored as a literal */
        this.get_content().addProperty(FIPAVOCAB.content, this.createLiteral(text));
      } catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
  }
  public void set_reply_to(String text) {
    try {
      this.get_content().getProperty(FIPAVOCAB.reply_to).set(text);
    }catch (RDFException rdfe) {
      try {
        this.get_content().addProperty(FIPAVOCAB.reply_to, text);
      } catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
  }
  public void set_in_reply_to(String text) {
    try {
      this.get_content().getProperty(FIPAVOCAB.in_reply_to).set(text);
    }catch (RDFException rdfe) {
      try {
        this.get_content().addProperty(FIPAVOCAB.in_reply_to, text);
      } catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
  }
  public void set_language(String text) {
    try {
      this.get_content().getProperty(FIPAVOCAB.language).set(text);
    }catch (RDFException rdfe) {
      try {
        this.get_content().addProperty(FIPAVOCAB.language, text);
      } catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
  }
  public void set_encoding(String text) {
    try {
      this.get_content().getProperty(FIPAVOCAB.encoding).set(text);
    }catch (RDFException rdfe) {
      try {
        this.get_content().addProperty(FIPAVOCAB.encoding, text);
      } catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
  }
  public void set_ontology(String text) {
    try {
      this.get_content().getProperty(FIPAVOCAB.ontology).set(text);
    }catch (RDFException rdfe) {
      try {
        this.get_content().addProperty(FIPAVOCAB.ontology, text);
      } catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
  }
  public void set_reply_with(String text) {
    try {
      this.get_content().getProperty(FIPAVOCAB.reply_with).set(text);
    }catch (RDFException rdfe) {
      try {
        this.get_content().addProperty(FIPAVOCAB.reply_with, text);
      } catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
  }
  
  public void set_reply_by(String text) {
    try {
      this.get_content().getProperty(FIPAVOCAB.reply_by).set(text);
    }catch (RDFException rdfe) {
      try {
        this.get_content().addProperty(FIPAVOCAB.reply_by, text);
      } catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
  }
  
  public void set_conversation_id(String text) {
    try {
      this.get_content().getProperty(FIPAVOCAB.conversation_id).set(text);
    }catch (RDFException rdfe) {
      try {
        this.get_content().addProperty(FIPAVOCAB.conversation_id, text);
      } catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
  }
  
  public void set_protocol(String text) {
    try {
      this.get_content().getProperty(FIPAVOCAB.protocol).set(text);
    }catch (RDFException rdfe) {
      try {
        this.get_content().addProperty(FIPAVOCAB.protocol, text);
      } catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
  }
  
  public void set_simple_message(String message) {
    // Any exception is caught below, for example an empty message or a keyword at the very end
    // with no value (nextToken then throws NoSuchElementException). Parsing stops there, and
    // fields set before the failure stay set.
    try {
      // normalize string
      if (message.startsWith("("))
        message =message.substring(1);
      // Only one parenthesis is removed from each end, so inner parentheses, such as those of an
      // agent identifier, stay in the values.
      if (message.endsWith(")"))
        message = message.substring(0, (message.length()-1));
      
      String nexttoken;
      String value;
      // StringTokenizer has no quote handling and skips runs of spaces. A quoted content with
      // several words therefore arrives as several tokens and is rejoined below with single
      // spaces. The first token becomes the performative.
      StringTokenizer st1 = new StringTokenizer(message, " ");
      // the performative
      this.set_performative(st1.nextToken());
      // After a keyword block, nexttoken already holds the following keyword. Later blocks in this
      // chain test it without reading a new token; a keyword whose block came earlier in the chain
      // is kept in left and handled on the next pass. A token that no block takes is skipped.
      String left = null;
      while (left != null || st1.hasMoreTokens()) {
        nexttoken = (left != null) ? left : st1.nextToken(" ");
        // unread lets the end of the pass see whether any block consumed tokens. If none did,
        // nexttoken was a keyword no block takes, or a stray value, and it is dropped, so the loop
        // cannot spin on it.
        int unread = st1.countTokens();
        // Keywords match by prefix, so a token such as ":sender-x" is also taken as :sender.
        if  (nexttoken.startsWith(":sender")) {
          nexttoken = st1.nextToken();
          value = "";
          // For sender and receiver, tokens starting with :name or :addresses count as part of the
          // value, so "(agent-identifier :name x)" stays whole; any other token starting with a
          // colon ends it.
          while ((! nexttoken.startsWith(":") ||
              nexttoken.startsWith(":name") || nexttoken.startsWith(":addresses")) &&
              st1.hasMoreTokens()) {
            // Each token is prefixed with a space, so ":sender a" stores " a" with a leading
            // space; only the content value is trimmed.
            value = value + " " + nexttoken;
            nexttoken = st1.nextToken();
          }
          // The loop stops without appending once the tokens run out, so a last token that is not
          // a keyword is added here. A last keyword instead stays in nexttoken for the blocks
          // below, or for left.
          if (!nexttoken.startsWith(":") && !st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
          }
          this.set_fipa_sender(value);
        }
        if  (nexttoken.startsWith(":receiver")) {
          nexttoken = st1.nextToken();
          value = "";
          while ((! nexttoken.startsWith(":") ||
              nexttoken.startsWith(":name") || nexttoken.startsWith(":addresses")) &&
              st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
            nexttoken = st1.nextToken();
          }
          if (!nexttoken.startsWith(":") && !st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
          }
          this.set_fipa_receiver(value);
        }
        if  (nexttoken.startsWith(":content")) {
          nexttoken = st1.nextToken();
          value = "";
          // Content ends at the first token that starts with a colon. Its tokens are rejoined,
          // trimmed, and one pair of enclosing double quotes is removed: the tokens "hi and there"
          // give hi there.
          while (!nexttoken.startsWith(":") && st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
            nexttoken = st1.nextToken();
          }
          if (!nexttoken.startsWith(":") && !st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
          }
          value = value.trim();
          
            /* check if content between double-quotes, if so then strip */
          if (value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, (value.length()-1));
          }
          this.set_fipa_content(value);
        }
        // The remaining keyword blocks read values the same way content does, but without trimming
        // or removing quotes.
        if  (nexttoken.startsWith(":reply-to")) {
          nexttoken = st1.nextToken();
          value = "";
          while (!nexttoken.startsWith(":") && st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
            nexttoken = st1.nextToken();
          }
          if (!nexttoken.startsWith(":") && !st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
          }
          this.set_reply_to(value);
        }
        if  (nexttoken.startsWith(":in-reply-to")) {
          nexttoken = st1.nextToken();
          value = "";
          while (!nexttoken.startsWith(":") && st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
            nexttoken = st1.nextToken();
          }
          if (!nexttoken.startsWith(":") && !st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
          }
          this.set_in_reply_to(value);
        }
        if  (nexttoken.startsWith(":language")) {
          nexttoken = st1.nextToken();
          value = "";
          while (!nexttoken.startsWith(":") && st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
            nexttoken = st1.nextToken();
          }
          if (!nexttoken.startsWith(":") && !st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
          }
          this.set_language(value);
        }
        if  (nexttoken.startsWith(":encoding")) {
          nexttoken = st1.nextToken();
          value = "";
          while (!nexttoken.startsWith(":") && st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
            nexttoken = st1.nextToken();
          }
          if (!nexttoken.startsWith(":") && !st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
          }
          this.set_encoding(value);
        }
        if  (nexttoken.startsWith(":ontology")) {
          nexttoken = st1.nextToken();
          value = "";
          while (!nexttoken.startsWith(":") && st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
            nexttoken = st1.nextToken();
          }
          if (!nexttoken.startsWith(":") && !st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
          }
          this.set_ontology(value);
        }
        if  (nexttoken.startsWith(":reply-with")) {
          nexttoken = st1.nextToken();
          value = "";
          while (!nexttoken.startsWith(":") && st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
            nexttoken = st1.nextToken();
          }
          if (!nexttoken.startsWith(":") && !st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
          }
          this.set_reply_with(value);
        }
        if  (nexttoken.startsWith(":reply-by")) {
          nexttoken = st1.nextToken();
          value = "";
          while (!nexttoken.startsWith(":") && st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
            nexttoken = st1.nextToken();
          }
          if (!nexttoken.startsWith(":") && !st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
          }
          this.set_reply_by(value);
        }
        if  (nexttoken.startsWith(":conversation-id")) {
          nexttoken = st1.nextToken();
          value = "";
          while (!nexttoken.startsWith(":") && st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
            nexttoken = st1.nextToken();
          }
          if (!nexttoken.startsWith(":") && !st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
          }
          this.set_conversation_id(value);
        }
        if  (nexttoken.startsWith(":protocol")) {
          nexttoken = st1.nextToken();
          value = "";
          while (!nexttoken.startsWith(":") && st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
            nexttoken = st1.nextToken();
          }
          if (!nexttoken.startsWith(":") && !st1.hasMoreTokens()) {
            value = value + " " + nexttoken;
          }
          this.set_protocol(value);
        }
        // Example "(inform :receiver b :sender a)": the receiver block takes b and stops on
        // :sender. The sender block comes earlier in the chain, so :sender is kept in left, and
        // the next pass stores " a" as the sender.
        left = (st1.countTokens() < unread && nexttoken.startsWith(":")) ? nexttoken : null;
      }
    } catch (Exception e) {
      // The method then returns normally, so a constructor that calls it never sees a parse
      // failure.
      System.out.println(e.toString());
      return;
    }
  }
  
  public void ugly_write(Writer out) {
    // Each call creates a new FipaPrettyWriter and hands it this message; ugly_write uses
    // writeMessage, while pretty_write uses prettyWriteMessage.
    new FipaPrettyWriter().writeMessage(this, out);
  }
  
  public void pretty_write(Writer out) {
    new FipaPrettyWriter().prettyWriteMessage(this, out);
  }
  
}
