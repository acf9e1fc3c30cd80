package it.csi.jsf.htmpl;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Engine for HTML templating.
 * 
 * <p>
 * Htmpl lets you use HTML pages as templates. The HTML designers create the
 * HTML files -- exactly like the ones that will be published. Then, adding a
 * simple mark inside those code does the rest.
 * <p>
 * Parts to be repeated are marked as BLOCKS: the code between two matching
 * markers (@@BLOCKNAME ... @@BLOCKNAME containing the block name). Inside the
 * text, $$name marks a placeholder local to its block and ##name marks a
 * global placeholder.
 */

public class Htmpl implements Cloneable, Serializable {


  /**
   * proxy interface, TemplateBlock and TemplateSnip implement it
   */

  interface Expandable {

    public void expandGlobals(Hashtable hash);
  }

  private Hashtable brutehash;
  String txt_template = "";
  Block block_radice;
  TemplateBlock tblock_radice;

  private StringProcessor stringProcessor;
  
  private boolean hasInitializationStringProcessor = false;
  
  /* transient: do not keep while in session */
  private static transient RE re_expand = null;

  private static transient RE re_placeholder = null;

  private static transient RE re_globalplaceholder = null;

   private static transient RE re_dot = null;

  public Htmpl getNew() {
    try {
      return (Htmpl) this.clone();
    } catch (Exception e) {
      System.out.println("Eccezione nella getNew(): " + e);
      e.printStackTrace();
      System.exit(0);
    }

    return null;
  }

  public Htmpl(String template) { // our template, simple
    init(template, false);
  }
  /**
   * @param template String
   * @param flagBlockLine boolean
   */
  public Htmpl(String template, boolean flagBlockLine) {
    init(template, flagBlockLine);
  }
  
  public Htmpl(InputStream is) {
    init(is, false);
  }

  /**
   * The flag must be set before init runs, because _init installs StringProcessor.newInstance()
   * only when it is false. A null processor passed here therefore stays null, and values are then
   * stored unprocessed.
   */
  public Htmpl(InputStream is, StringProcessor stringProcessor) {
    hasInitializationStringProcessor = true;
    
    setStringProcessor(stringProcessor);
    init(is, false);
  }
  
  public Htmpl(InputStream is, boolean flagBlockLine) {
    init(is, flagBlockLine);
  }
 

  private Htmpl() {

  } // used only by cloning

  /**
   * @param template String
   * @param flagBlockLine boolean
   */
  public void init(String template, boolean flagBlockLine) {
    txt_template = Jperl.readFile(template);
    _init(txt_template, flagBlockLine);
  }
  
  /**
   * @param is InputStream
   * @param flagBlockLine boolean
   */
  public void init(InputStream is, boolean flagBlockLine) {
	    txt_template = Jperl.readFile(is);
	    _init(txt_template, flagBlockLine);
	  }

  /**
   * @param txt String
   * @param flagBlockLine boolean
   */
  protected void _init(String txt, boolean flagBlockLine) {
    // Works on the txt_template field rather than on txt. Both init methods assign that field just
    // before calling here, so the two hold the same text.
    txt_template = Jperl.subst(txt_template, flagBlockLine);

    long start = System.currentTimeMillis();

  
    // The root TemplateBlock is named "root", which is why containsBlock prefixes every path with
    // "root.".
    tblock_radice = parseTemplate("root", txt_template); //parsa l'intero template generando le strutture dati necessarie
  
    // brutehash solo per contenere le variabili globali
    brutehash = new Hashtable();

    // The value tree is separate from the parsed template tree. Filled values live under this
    // Block, and the TemplateBlock tree is only read against it at text() time.
    block_radice = new Block("radice");

 
   
    try {
      re_dot = new RE("\\.");
    } catch (REException ex) {
      System.err.println("errore");
    }
    
    System.out.println("init completata in " +(System.currentTimeMillis()-start)+" millisecondi");
    
    // This keeps a processor supplied through the constructor. Without the check, newInstance()
    // would replace it.
    if (!hasInitializationStringProcessor) {
      try {
        stringProcessor = StringProcessor.newInstance();
      }
      catch (InstantiationException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * @param blockname String
   * @param text String
   * @return TemplateBlock
   */
  private final TemplateBlock parseTemplate(String blockname, String text) {
    int isBlock = 0;
    String sub_blockname = "";

    Vector elements = new Vector(); // output

    // The pattern is compiled once and kept in a static field shared by all instances. The \1
    // back-reference makes a block end only at the same @@NAME that opened it, so blocks with
    // different names can nest.
    if (re_expand == null){ //cerca blocchi e snippet
      try{
          re_expand = new RE("(@@[\\w_]+)(.*?)\\1", RE.REG_DOT_NEWLINE);
      }catch(REException ex){
          System.err.println("errore");
      }
    }
    // The pieces are read in order. A piece starting with "@@" is taken as a block name, and the
    // piece right after it as that block's body.
    Vector results = Jperl.split(re_expand, text);

    
    
    String snip = "";
    int last_i = results.size();

    // split the input text in sub-blocks (recursively) and SNIPS
    for (int i = 0; i < last_i; i++) {
      snip = (String) results.elementAt(i);
      // This piece is the body that follows a block name. It is parsed recursively into a child
      // TemplateBlock named after the marker without "@@".
      if (isBlock == 1) {
        elements.addElement(parseTemplate(sub_blockname, snip));  // crea un figlio dentro elements
        isBlock = 0;
      }
      else {
    	    // Any plain-text piece that begins with "@@" is also taken as a block name. The piece
    	    // after it is then parsed as a block body.
    	    if (snip.startsWith("@@")) {
			sub_blockname = snip.substring(2); // toglie i @@ del
			// blocco
			isBlock = 1;
    	    }
    	    else {
    		    	elements.addElement(parseSnippet(snip));
    	    }
      }
    }

    TemplateBlock res = new TemplateBlock(blockname, elements);

   
    return res;
  }

 
  /**
   * Splits a snip on $$name placeholders. Each static piece between them is parsed further for
   * ##name globals.
   */
  private final TemplateSnip parseSnippet(String input) { //parse per $$var; questo serve quando si mette qualcosa da PRIMA nel template e quindi lo devo freezare
    
    // cattura i $$nomi_variabili nel SNIP
    Vector elements = new Vector();
    Vector vars = new Vector();

    if (re_placeholder == null) {
      try {
        // SOLO LETTERE VALIDE nei placeholder
        re_placeholder = new RE("\\$\\$([\\w_]+)", RE.REG_DOT_NEWLINE);
      }
      catch (Exception e) {
        System.exit(1);
      }
    }

    REMatch rem[];
    
    // When there are matches, elements ends up holding exactly one more entry than vars, as
    // static, var, static, ..., static. TemplateSnip.expand and toString depend on that
    // alternation.
    if ( (rem = re_placeholder.getAllMatches(input)) != null) {
      int subi = 0;

      for (int i = 0; i < rem.length; i++) {
        String variabile = input.substring(rem[i].getSubStartIndex(1),               rem[i].getSubEndIndex(1));
        
        elements.addElement(parseSubSnippet(input.substring(subi,rem[i].getStartIndex())));

        vars.addElement(variabile); // è una var "non globale"
        subi = rem[i].getEndIndex();
      }
      
    
      // This is the trailing static text after the last placeholder. It may be an empty string,
      // but it is always added in this branch.
      elements.addElement(parseSubSnippet(input.substring(subi)));
    }
    

    
    
    
    
    return new TemplateSnip(elements, vars);
  }

  
  
  
  
  
  
  
  /**
   * @param input String
   * @return TemplateSubSnip
   */
  private final TemplateSubSnip parseSubSnippet(String input){
   
   // cattura i ##nomi_variabili nel SUBSNIP
   Vector elements = new Vector();
   Vector vars = new Vector();

   if (re_globalplaceholder == null) {
     try {
       re_globalplaceholder = new RE("##([\\w_]+)", RE.REG_DOT_NEWLINE);
     }
     catch (Exception e) {
       System.exit(1);
     }
   }

   REMatch rem[];

   // Follows the same alternation rule as parseSnippet, with one more string in elements than
   // names in vars. Here the elements are plain Strings, not sub-objects.
   if ( (rem = re_globalplaceholder.getAllMatches(input)) != null) {
     int subi = 0;

     for (int i = 0; i < rem.length; i++) {
       
       String variabile = input.substring(rem[i].getSubStartIndex(1),               rem[i].getSubEndIndex(1));
       elements.addElement(input.substring(subi,rem[i].getStartIndex()));
       
       vars.addElement(variabile); // è una var globale
       subi = rem[i].getEndIndex();
     }
       
       elements.addElement(input.substring(subi));
     }

   return new TemplateSubSnip(elements, vars);
 
  }

 
  
  
  
  
  /**
   * Sets the value of a $$ placeholder inside the block at the given path.
   * 
   * @param path Dotted path of the block followed by the placeholder name
   * 
   * @param text Quantity to substitute to the placeholder of this name
   */
  public final void set(String path, String text) {
    // When the processor turns the text into null, the call is silently ignored and nothing is
    // recorded.
    text=processString( text);
    if (text == null) {
      return;
    }
    // The path is split on dots. The last token is the placeholder name and the ones before it are
    // nested block names. For example, set("row.cell.name", v) puts name=v in the current "cell"
    // under the current "row". set("title", v) puts it on the root.
    final StringTokenizer st = new StringTokenizer(path, ".");
    final String next = st.nextToken();
    // Setting a placeholder that is already set in the current repetition starts a new repetition
    // of the enclosing block (see Block.setExpansion). Filling rows needs no explicit newBlock
    // call.
    block_radice.setExpansion(st, next, text);
  }

  /**
   * Come set(path, text), ma usa lo StringProcessor indicato.
   * @param path String
   * @param text String
   * @param sp StringProcessor
   */
  public final void set(String path, String text, StringProcessor sp) {
      if (sp != null) {
        text=sp.process(text); 
      }
      if (text == null) {
        return;
      }
      final StringTokenizer st = new StringTokenizer(path, ".");
      final String next = st.nextToken();
      block_radice.setExpansion(st, next, text);
   
  }


  /**
   * Sets the value of the supplied global (##) template-placeholder.
   * 
   * @param key Name of the template-placeholder
   * 
   * @param value Quantity to substitute to the placeholder of this name
   */
  public final void bset(String key, String value) {
     // Hashtable rejects null values. If the processor returns null, or the value is null, put
     // throws NullPointerException. This differs from set, which ignores null.
     value=processString(value);
    brutehash.put(key, value);

  }
  /**
   * @param key String
   * @param value String
   * @param sp StringProcessor
   */
  public final void bset(String key, String value, StringProcessor sp) {
        if (sp != null) {
          value=sp.process(value);  
        }
       brutehash.put(key, value);
    }

  /**
   * Come bset: imposta il valore di un placeholder globale (##).
   * @param key String
   * @param value String
   */
  public final void gset(String key, String value) { 
       // Same behaviour as bset(key, value), null handling included.
       value=processString(value);
      brutehash.put(key, value);

  }
  

  /**
   * Starts a new repetition of the block at the given dotted path.
   * 
   * @param blockpath Dotted path of the block (within the original template)
   */
  public final void newBlock(String blockpath) {
    final StringTokenizer st = new StringTokenizer(blockpath, ".");
    block_radice.newBlock(st);
  }

  /**
   * Get the HTML page expanding the template and splatting inside filled
   * blocks.
   * 
   * @return the expanded text
   */
  public final String text() {
	  // Globals are resolved into each TemplateSnip.expanded before expansion. Block.expand reads
	  // expanded, so this step must come first.
	  tblock_radice.expandGlobals(brutehash);
    final StringBuffer buf = new StringBuffer();
    // Only blocks that were given values or opened with newBlock are emitted. Template blocks with
    // no matching Block produce no output.
    block_radice.expand(tblock_radice, buf);
    return buf.toString();
  }

  class TemplateSnip
      implements Expandable, Cloneable, Serializable {

    // contains strings to "freaze" in expansion

    Vector elements;
    Vector vars;
    /**
     * Filled by expandGlobals, with one string per entry of elements. It stays null until
     * expandGlobals runs, and expand fails before that.
     */
    Vector expanded; // questo è l'espanso di tutte le var globali dentro lo snip

    TemplateSnip(Vector elements, Vector vars) {
     
      this.elements = elements;
      this.vars = vars;
    }

    /**
     * Deep copy. Each clone needs its own sub-snips because expandGlobals overwrites expanded on
     * the shared tree.
     */
    public Object clone() throws CloneNotSupportedException {
      final Vector clonedElements = new Vector ();

      final Vector clonedVars = new Vector ();

     
      int i;
      int sz = elements.size();
      for (i = 0; i < sz; i++) {
        final Object curr = elements.elementAt(i);
        if (curr instanceof TemplateBlock) {
          TemplateBlock t = (TemplateBlock) curr;
          clonedElements.addElement(t.clone());
        }
        else if (curr instanceof TemplateSnip) {
          TemplateSnip t = (TemplateSnip) curr;
          clonedElements.addElement(t.clone());
        }
        else if (curr instanceof TemplateSubSnip) {
        	TemplateSubSnip t = (TemplateSubSnip) curr;
	          clonedElements.addElement(t.clone());
	        }
        else {
          throw new CloneNotSupportedException(
              "bad element in TemplateBlock: " + curr.getClass());
        }
      }

      sz = vars.size();
      for (i = 0; i < sz; i++) {
        final String curr = (String) vars.elementAt(i);
        clonedVars.addElement(new String(curr));
      }

      return new TemplateSnip(clonedElements, clonedVars);
    }

    /**
     * @param hash Hashtable
     * @param buffer StringBuffer
     */
    private final void expand(Hashtable hash, StringBuffer buffer) {

    
      // The static pieces are taken from expanded, where globals are already substituted. Local $$
      // values come from hash, the expansion table of the Block being emitted.
      Enumeration elIt = expanded.elements(); //enumero su i pezzi statici
      
      
      Enumeration varIt = vars.elements(); //nome delle variabili 

      while (varIt.hasMoreElements()) {
        buffer.append( (String) elIt.nextElement());
        Object o = hash.get(varIt.nextElement());
        // An unset placeholder expands to nothing and is dropped from the output.
        if (o != null) {
          buffer.append( (String) o);
        }
      }
      buffer.append( (String) elIt.nextElement());

    }

    public String toString() {
      final StringBuffer buffer = new StringBuffer();

      Enumeration elIt = elements.elements();
      Enumeration varIt = vars.elements();

      while (varIt.hasMoreElements()) {
        buffer.append( (String) elIt.nextElement());
        buffer.append( (String) varIt.nextElement());
      }
      buffer.append( (String) elIt.nextElement());
      return buffer.toString();
    }

    public void expandGlobals(Hashtable globals) { //sostituisce i globali " ##nomeGlobale "
        expanded = new Vector(); 
        final Enumeration it1 = elements.elements();
      
        while (it1.hasMoreElements()) {
        	TemplateSubSnip source = (TemplateSubSnip) it1.nextElement();
        	
        	StringBuffer result = new StringBuffer(); 
          
        	source.expand(globals,result);
        	 expanded.addElement(result.toString());
       }
     
    }

  } // snip
  
  
  
  
  class TemplateSubSnip implements Cloneable , Serializable {

	    // contains strings to "freaze" in expansion

	    Vector elements;
	    Vector vars;
	    

	    TemplateSubSnip(Vector elements, Vector vars) {
	      this.elements = elements;
	      this.vars = vars;
	    }

	    public Object clone() throws CloneNotSupportedException {
	      final Vector clonedElements = new Vector ();

	      final Vector clonedVars = new Vector ();

	      

	      int i;
	      int sz = elements.size();
	      for (i = 0; i < sz; i++) {
	        final Object curr = elements.elementAt(i);
	        if (curr instanceof TemplateBlock) {
	          TemplateBlock t = (TemplateBlock) curr;
	          clonedElements.addElement(t.clone());
	        }
	        else if (curr instanceof TemplateSnip) {
	          TemplateSnip t = (TemplateSnip) curr;
	          clonedElements.addElement(t.clone());
	        }
	        else if (curr instanceof TemplateSubSnip) {
	        	TemplateSubSnip t = (TemplateSubSnip) curr;
	        	clonedElements.addElement(t.clone());
	        }
	        else if (curr instanceof String) {
	        	String s = (String) curr;
	        	clonedElements.addElement(s);
	      }
	        else {
	          throw new CloneNotSupportedException(
	              "bad element in TemplateBlock: " + curr.getClass());
	        }
	      }

	      sz = vars.size();
	      for (i = 0; i < sz; i++) {
	        final String curr = (String) vars.elementAt(i);
	        clonedVars.addElement(new String(curr));
	      }

	      return new TemplateSubSnip(clonedElements, clonedVars);
	    }

	    /**
	     * Replaces each ##name with its value from the globals table. An unknown global expands to
	     * an empty string.
	     */
	    private final void expand(Hashtable hash, StringBuffer buffer) {

	      Enumeration elIt = elements.elements(); //enumero su i pezzi statici
	      Enumeration varIt = vars.elements(); //nome delle variabili 

	      while (varIt.hasMoreElements()) {
	        buffer.append( (String) elIt.nextElement());
	        Object o = hash.get(varIt.nextElement());
	        if (o != null) {
	          buffer.append( (String) o);
	        }
	      }
	      buffer.append( (String) elIt.nextElement());
	    }

	    public String toString() {
	      final StringBuffer buffer = new StringBuffer();

	      Enumeration elIt = elements.elements();
	      Enumeration varIt = vars.elements();

	      while (varIt.hasMoreElements()) {
	        buffer.append( (String) elIt.nextElement());
	        buffer.append( (String) varIt.nextElement());
	      }
	      buffer.append( (String) elIt.nextElement());
	      return buffer.toString();
	    }

	   

	  } // subsnip
  
  

  
  
  
  
  
  
  
  
  

  /**
   * Parsed, read-only shape of one @@ block. The children are TemplateSnip (text) and
   * TemplateBlock (nested blocks) in template order.
   */
  class TemplateBlock
      implements Expandable, Cloneable, Serializable {

    // vector of TemplateBlock, TemplateSnip and TemplateSubSnip
    Vector elements;

    String name; // nome del blocco

    TemplateBlock(String name, Vector el) {
      this.name = name;
      this.elements = el;
    }

    public Object clone() throws CloneNotSupportedException {
      final Vector clonedElements = new Vector ();
      final int sz = elements.size();

      for (int i = 0; i < sz; i++) {
        final Object curr = elements.elementAt(i);
        if (curr instanceof TemplateBlock) {
          TemplateBlock t = (TemplateBlock) curr;
          clonedElements.addElement(t.clone());
        }
        else if (curr instanceof TemplateSnip) {
          TemplateSnip t = (TemplateSnip) curr;
          clonedElements.addElement(t.clone());
        }
        else if (curr instanceof TemplateSubSnip) {
        	TemplateSubSnip t = (TemplateSubSnip) curr;
        	clonedElements.addElement(t.clone());
        }
        else {
          throw new CloneNotSupportedException(
              "bad element in TemplateBlock: " + curr.getClass());
        }
      }

      final TemplateBlock newTBlock = new TemplateBlock(name != null ?
          new String(name) : null, clonedElements);

      return newTBlock;
    }

    /**
     * Cerco di scoprire se un path contiene un suo blocco
     * @param remainingPath String
     * @return boolean
     */
    public boolean containsBlock(String remainingPath) {
      // Matches the first dotted token against this block's name. With no more tokens, a name
      // match is enough. Otherwise the rest of the path must match inside some child block.
      final int dotIndex = remainingPath.indexOf(".");
      final String primoToken = remainingPath.substring(0, (dotIndex == -1) ? remainingPath.length() : dotIndex);
      
      if (dotIndex == -1){
        if (primoToken.equals(name)) {
          return true;
        }
      }
      
      else {
        if (primoToken.equals(name)) {// esiste!
          final int numSottoblocchi = elements.size();
          boolean trovato=false;
          for (int i = 0; i < numSottoblocchi && !trovato; i++) {
            final Object currSnip = elements.elementAt(i);
            if (currSnip instanceof TemplateSnip || currSnip instanceof TemplateSubSnip) {
              // empty
            }
            else {
            	// cerco il resto del path nel sottoblocco figlio
            	final String pathSuccessivo=remainingPath.substring(dotIndex+1, remainingPath.length());
              if (((TemplateBlock) currSnip).containsBlock(pathSuccessivo)) {
            	trovato=true;
              }
            }
          }
          
          return trovato;
        }
      }
      
      return false;
    }

    private final Vector getElements() {
      return elements;
    }

    private final String getName() {
      return name;
    }

    public String toString() {
      final StringBuffer buffer = new StringBuffer();

      Enumeration it1 = elements.elements();
      buffer.append(this.name).append('(');

      while (it1.hasMoreElements()) {
        buffer.append(it1.nextElement().toString());
      }
      buffer.append(')');
      return buffer.toString();
    }

    public void expandGlobals(Hashtable globals) {
      final Enumeration it1 = elements.elements();
      while (it1.hasMoreElements()) {
		( (Expandable) it1.nextElement()).expandGlobals(globals);  
      }
    }

  } // templateBlock

  /**
   * Runtime values for one repetition of a block. expansion holds this repetition's $$ values.
   * current holds the child repetition being filled for each child name. saved holds the finished
   * child repetitions in order.
   */
  class Block implements Cloneable , Serializable {

  
    private String identificatore="";

 

    private Hashtable  current; //struttura dati usata durante la parse del template

  
      private Hashtable  saved;  //Questa è usata dopo essere finiti sotto questo blocco, ha tutte le info

      
      private Hashtable expansion;
      
      /**
       * 
     * @param sottoblocco String diciamo che identifica univocamente la key del blocco.
     */
    Block(String sottoblocco) {
        identificatore=sottoblocco;
          current=new Hashtable();
          saved=new Hashtable(); 
          expansion=new Hashtable();
    }

    public Object clone() throws CloneNotSupportedException {
        // Always returns a new empty root. The values filled into this instance are never carried
        // over to a clone.
        Block newBlock = new Block("radice");
        
        return newBlock;
      }

    
    /**
     * Sets the value of a placeholder, descending the block path.
     * 
     * @param pathTokenizer StringTokenizer
     * @param currentId String
     * @param text String
     * @return false if the placeholder was already set in this block
     */
      private final boolean setExpansion(StringTokenizer pathTokenizer, String currentId, String text){
       
        Block currBlock;
        
        // Last token: this is the placeholder name. The false return tells the caller the name was
        // already filled in this repetition.
        if (!pathTokenizer.hasMoreTokens()) {
          if (expansion.containsKey(currentId)) {
            return false; // chiave già settata
          }
          else {
            expansion.put(currentId, text);
          }
          return true;
        }
      
        else {
          final String next = pathTokenizer.nextToken();
          currBlock = (Block) current.get(currentId);

          if (currBlock == null) {
            currBlock = new Block(currentId);
            current.put(currentId, currBlock); // sott.corrente
            currBlock.setExpansion(pathTokenizer, next, text);
          }
          else { // blocca inteso come expansion... -> replicalo
            // The child already holds this placeholder. It is archived into saved and a fresh
            // repetition of the same name becomes current and takes the value.
            if (!currBlock.setExpansion(pathTokenizer, next, text)) {
              Vector repeatBlock = (Vector) saved.get(currentId);

              if (repeatBlock == null) {
                saved.put(currentId, repeatBlock = new Vector());
              }

              repeatBlock.addElement(currBlock);

              currBlock = new Block(currentId);
              current.put(currentId, currBlock);
              currBlock.setExpansion(pathTokenizer, next, text);

            }
          }
        }

        return true;
      }

    

    /**
     * @param pathTokenizer StringTokenizer
     */
    private final void newBlock(StringTokenizer pathTokenizer) {
      final String subname = pathTokenizer.nextToken();
      Block currBlocco = (Block) current.get(subname);

     // On the last path token, any current repetition is archived and an empty one takes its
     // place. Intermediate blocks are created only when missing and are never archived.
     if (!pathTokenizer.hasMoreTokens()) {
    //ultimo della lista  <-------

        if (currBlocco != null) { //esiste già un blocco corrente
          Vector repeatBlock = (Vector) saved.get(subname); //Save corrente prima di riscriverlo

          if (repeatBlock == null) {
            repeatBlock = new Vector ();
            
           
          }
          repeatBlock.addElement(currBlocco); //li ho tutti in un vector
      
          saved.put(subname, repeatBlock);
          
      
        }

        current.put(subname, new Block(subname)); //tolgo current inserendo uno nuovo semplicemente
      }

      else { //non è ultimo della lista
          if (currBlocco == null) { //creo un blocco con quell'identificativo
              currBlocco = new Block(subname);
              current.put(subname, currBlocco);
            }
        currBlocco.newBlock(pathTokenizer);
      }
    }

    /**
     * @param tblock TemplateBlock
     * @param buffer StringBuffer
     */
    private final void expand(TemplateBlock tblock, StringBuffer buffer) {
      // Moves every current child into saved, so the repetition still being filled is emitted as
      // the last one. current is emptied, so a later text() or set does not archive it twice.
      saveCurrent();

      final Vector tElements = tblock.getElements();
      int last_i = tElements.size();

      for (int i = 0; i < last_i; i++) {
        final Object el = tElements.elementAt(i);

        if (el instanceof TemplateBlock) {
          final TemplateBlock sub_tblock = (TemplateBlock) el;
          final Vector repeatBlock = (Vector) saved.get(sub_tblock.getName());

          // Each archived repetition of a child block is emitted in order, each expanding against
          // the same TemplateBlock.
          if (repeatBlock != null) {
            final int k_last = repeatBlock.size();

            for (int k = 0; k < k_last; k++) {
              final Block block = (Block) repeatBlock.elementAt(k);
              
              block.expand(sub_tblock, buffer); //qui ricorsione di riempimento dei blocchi
            
            }
          }
        }
        else { // SNIP
        	((TemplateSnip) el).expand(expansion, buffer); 
        }
      }
    }

    private final void saveCurrent() {
      final Enumeration enumeration = current.keys();
      while (enumeration.hasMoreElements()) {
        final String key = (String) enumeration.nextElement();
        Vector vect = (Vector) saved.get(key); //prendo dai salvati con quel nome
        if (vect == null) {
          vect = new Vector();
        }
        
        
        final Block currBlock=(Block) current.get(key);
        vect.addElement(currBlock);
        saved.put(key, vect);
      }
      current.clear();
    }
  }
  
  
  public Object clone() throws CloneNotSupportedException {
    // The parsed tree is deep-copied, but values and globals start empty. A clone is a fresh,
    // unfilled page built from the same template.
    final Htmpl newTpl = new Htmpl();

    newTpl.txt_template = this.txt_template;

    newTpl.brutehash = new Hashtable();

    try {
      re_dot = new RE("\\.");
    } catch (REException ex) {
      System.err.println("errore");
    }

    newTpl.block_radice = (Block) block_radice.clone();


    newTpl.tblock_radice = (TemplateBlock) tblock_radice.clone();

    cloneStringProcessor(newTpl);
    return newTpl;
  }

  
  
  
  
  

  /**
   * Checks whether the template contains the block at the given dotted path
   * (relative to the root block).
   * @param path String
   * @return boolean
   */
  public boolean containsBlock(String path) {
	  
	  
    // The root TemplateBlock is named "root", so user paths are made relative to it.
    return tblock_radice.containsBlock("root."+path);
  }

  
  public void setStringProcessor(StringProcessor stringProcessor) {
    this.stringProcessor = stringProcessor;
  }
  
  
  public StringProcessor getStringProcessor() {
    return stringProcessor;
  }
  
  
  
  /**
   * Each clone gets its own processor copy. If the processor cannot be cloned, the clone gets no
   * processor and its values are stored unprocessed.
   */
  private void cloneStringProcessor(Htmpl newTpl) {
    if (stringProcessor != null) {
      try {
        StringProcessor newStringProcessor = (StringProcessor) stringProcessor.clone();
        newTpl.setStringProcessor(newStringProcessor);
      }
      catch (CloneNotSupportedException ex) {
        newTpl.setStringProcessor(null);
      }
    }
  }
  
  
  
  private String processString(String input) {
      if (stringProcessor != null) {
        input = stringProcessor.process(input);
      }
      
      return input;
    }

  
  
  
  
  
  
  /**
   * Lists $$ names only, in template order and with duplicates. It uses the static pattern
   * compiled by parseSnippet, so a template must have been parsed first.
   */
  public Iterator getVariableIterator() {
    final Collection vars=new ArrayList ();
    REMatch rem[];
    if ( (rem = re_placeholder.getAllMatches(txt_template)) != null) {
      for (int i = 0; i < rem.length; i++) {
    	  vars.add(txt_template.substring(rem[i].getSubStartIndex(1),               rem[i].getSubEndIndex(1)));
      }
    }
    return vars.iterator();
  }

  
  
  
}
