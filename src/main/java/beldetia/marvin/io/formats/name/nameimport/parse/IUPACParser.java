/*
 * Turns the token lists produced by the chemical-name lexer into Structure trees. A caller passes
 * a token list and an integer type code to getStructure, which hands the list to one private
 * builder per code. Each builder reads tokens by position or by class (Number, LocantList,
 * StructureToken, EndingToken, BracketToken) and wraps the values in a Structure subclass. The
 * builders for fused, multiplied and spiro systems pass sub-lists back to
 * IUPACParserCore.parseTokens, so bracketed parts are parsed recursively. The static name checks
 * classify prefix and ending tokens for the fused-system builders; some builders remove tokens
 * from the list they are given.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.BracketToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.EndingToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Number;
import beldetia.marvin.io.formats.name.nameimport.lex.data.RingNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Separator;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SpecialGroup;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StructureToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.marvin.io.formats.name.nameimport.parse.data.AcetateGroup;
import beldetia.marvin.io.formats.name.nameimport.parse.data.AcidGenerator;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Amine;
import beldetia.marvin.io.formats.name.nameimport.parse.data.AminoAcid;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Anhydride;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Annulene;
import beldetia.marvin.io.formats.name.nameimport.parse.data.BenzoFusedSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Bridge;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Ether;
import beldetia.marvin.io.formats.name.nameimport.parse.data.FusedSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HantzschWidmanSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HeteroAtom;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HeteroChain;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Hydrazone;
import beldetia.marvin.io.formats.name.nameimport.parse.data.ImplicitPolyAcid;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Molecular;
import beldetia.marvin.io.formats.name.nameimport.parse.data.MonoCyclicSpiroSytem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.MultipliedSpiroSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.MultipliedSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.NucleoBase;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Oxime;
import beldetia.marvin.io.formats.name.nameimport.parse.data.PhenoIneSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.PolyCane;
import beldetia.marvin.io.formats.name.nameimport.parse.data.PolyCyclicSpiroSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.PolyHelicene;
import beldetia.marvin.io.formats.name.nameimport.parse.data.PolyNaphthylene;
import beldetia.marvin.io.formats.name.nameimport.parse.data.PolyaLene;
import beldetia.marvin.io.formats.name.nameimport.parse.data.PolyaPhene;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SecChain;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Suffix;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SuffixFactory;
import beldetia.marvin.io.formats.name.nameimport.parse.data.TertChain;
import beldetia.marvin.io.formats.name.nameimport.parse.data.VonBaeyerSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to parse different structure 
 */
public class IUPACParser {
	/**
	 * @param name name to check
	 * @return true if it is a anthrene (used in fused systems)
	 */
	static boolean isAnthrene(String name){
		// The comparison ignores case and accepts the name with or without a final "e"; the
		// sibling checks below follow the same pattern.
		return name.equalsIgnoreCase("anthren")|| name.equalsIgnoreCase("anthrene");
	}
	/**
	 * @param name name to check
	 * @return true if it is a ine (used in fused systems)
	 */
	static boolean isIne(String name){
		return name.equalsIgnoreCase("in")|| name.equalsIgnoreCase("ine");
	}
	/**
	 * @param name name to check
	 * @return true if it is a phenox
	 */
	static boolean isPhenox(String name){
		return name.equalsIgnoreCase("phenox") || name.equalsIgnoreCase("phenoxa");
	}
	/**
	 * @param name name to check
	 * @return true if it is a phenars
	 */
	static boolean isPhenArs(String name){
		return name.equalsIgnoreCase("phenars") || name.equalsIgnoreCase("phenarsa");
	}
	/**
	 * @param name name to check
	 * @return true if it is a benzo
	 */
	static boolean isBenzo(String name){
		// Besides "benzo" and "benz", the form "benzoyl" also counts as benzo here.
		return name.equalsIgnoreCase("benzo")||name.equalsIgnoreCase("benz") || name.equalsIgnoreCase("benzoyl");
	}
	/**
	 * @param name name to check
	 * @return true if it is a ol or ole ending
	 */
    static boolean isOle(String name){
        return name.equalsIgnoreCase("ol") || name.equalsIgnoreCase("ole");
    }	
    /**
     * @param name  name to check
     * @return true if it is a hetero Ole thiol,selenol,tellurol
     */
    static boolean isHeteroOle(String name){
    	// Unlike the other checks this uses a case-sensitive regex over the whole string, and "e*"
    	// allows any number of trailing e's: "thiol" and "thiole" match, "Thiol" does not.
    	return name.matches("(thiol|selenol|tellurol)e*");
    }
	/**
	 * @param name  name to check
	 * @return true if it is an epin(e)
	 */
	static boolean isEpine(String name){
		return name.equalsIgnoreCase("epin") || name.equalsIgnoreCase("epine");
	}
	/**
	 * @param name name to check
	 * @return true if it is an yl ending (radical)
	 */
	static boolean isYl(String name){
		return name.equalsIgnoreCase("yl");
	}
	
    /**
     * Dispatches on the type code to exactly one builder and returns its result unchanged. Code -1
     * is the only one that throws; codes without a case, such as 22, 24, 25, 27 or anything above
     * 28, return null, so callers must handle a null structure.
     */
    protected Structure getStructure(List<Token> l, int type) {
    	Structure struc;
    	switch (type) {
		case 0:
			struc = createSimpleStructure(l);
			break;
		case 5:
			struc = createHeteroChain(l);
			break;
		case 1:
			struc = createVonBaeyerSystem(l);
			break;
		case 2:
			struc = createMonoCyclicSpiroSystem(l);
			break;
		case 4:
			struc = createMultipliedSpiroSystem(l);
			break;
		case 3:
			struc = createPolyCyclicSpiroSystem(l);
			break;
		case 23:
			struc = createFusedSystem(l);
			break;
		case 9:
			struc = createBenzoFusedSystem(l);
			break;
		case 11: 
			struc = createHatzschWidmanSystem(l);
			break;
		case 26:
			struc = createBridge(l);
			break;
		case 8:
			struc = createPhenoIneSystem(l);
			break;
		case 7:
			struc = createHeteranthreneSystem(l);
			break;
		case 6:
			struc = createCarbOxyGroup(l);
			break;
		case 10:
			struc = createAcetateGroup(l);
			break;
		case 14:
			struc = createSulfinylGroup(l);
			break;
		case 12:
			struc = createPolyCarbonicAcidGroup(l);
			break;
		case 13:
			struc = createAcidGroup(l);
			break;
		case 17:
			struc = createMultipliedStructure(l);
			break;
		case 19:
			struc = createAnnulene(l);
			break;
		case 16:
			struc = createPolyRingSystem(l);
			break;
		case 20:
			struc = createMolecularStructure(l);
			break;
		case 15:
			struc = createCarbonChainWithMultipiledSuffix(l);
			break;
		case 18:
		    struc = createPolyCarbonate(l);
            break;
		case 21:
			struc=createDummyStructure(l);
			break;
		case 28:
			struc=createMultiMetylene(l);
			break;
		case -1:
			throw new NameImportException("Unknown fused structure.");
		default:
			struc = null;
			break;
		}
		return struc;
	}
    /**
     * The first token must be a Number. One carbon is seeded and the loop adds mul-1 more, so mul
     * 3 gives "CCC", and mul 0 or below still gives "C". The name is the number's own name
     * followed by "methylene".
     */
    private Structure createMultiMetylene(List<Token> l) {
    	Number numToken= (Number) l.get(0);
    	int mul= numToken.getData();
		String smi="C";
		for (int i = 1; i < mul; i++) {
			smi+="C";
		}
		return new SimpleStructure(smi,numToken.getName()+"methylene");
	}
    /**
     * Handles two layouts. A leading "[EPI]" token makes the rest a simple structure inside a
     * bridge with empty locants. Otherwise the last token is held apart as a possible bond marker,
     * and the tokens before it are scanned right to left.
     */
    private Structure createBridge(List<Token> l) {
    	Token t = l.get(0);
		if(t.getValue().equals("[EPI]")){
			Structure struc=createSimpleStructure(l.subList(1, l.size()));
			return new Bridge(struc,new LocantList());
		}
		t = l.get(l.size()-1);
		ArrayList<Token> subList = new ArrayList<Token>();
		ArrayList<Suffix> suffixes = new ArrayList<Suffix>();
		// Numbering tokens become "yl" radical suffixes. The first StructureToken starts the
		// sub-list, and after that every non-numbering token is kept, so the sub-list holds the
		// tokens in reverse order.
		for (int i = l.size()-2; i > -1; i--) {
			if(Util.isNumbering(l.get(i))){
				LocantList numbering = Util.getNumbering(l.get(i));
				Suffix s=SuffixFactory.createSuffix("|", "yl", numbering,1,Suffix.RADICAL);
				suffixes.add(s);
			}else if(l.get(i) instanceof StructureToken || !subList.isEmpty()){
				subList.add(l.get(i));
			}
		}
		Structure struc=createSimpleStructure(subList);
		Bridge bridge = new Bridge(struc,new LocantList());
		// When the last token's value starts with '=' or '#', a bond suffix is made. If radicals
		// were found, the first one collected (the rightmost numbering) is reused: its value
		// becomes the bond character and its type is cleared. Otherwise a new ACID-type suffix at
		// locant 1 is added. An empty value makes charAt(0) throw.
		if("=#".indexOf(t.getValue().charAt(0))>-1){
			LocantList ll = new LocantList();
			ll.tryAddLocant(new SimpleLocant(1,0));
			Suffix s = null;
			if(!suffixes.isEmpty()){
				s=suffixes.get(0);
				s.setValue(t.getValue().substring(0, 1));
				s.setType(Suffix.NOT_SET);
			}else{
				s = SuffixFactory.createSuffix(t.getValue().substring(0, 1), t.getName(), ll,1,Suffix.ACID);
				bridge.addSuffix(s);
			}
			// In both branches the radical is derived from the suffix's final value, which is the
			// bond character.
			s.setRadical(SuffixFactory.getRadical(s.getValue()));
		}
		// The collected radicals, including any reused one, are added after a newly created bond
		// suffix.
		bridge.addSuffix(suffixes);
		return bridge;
	}
	/**
	 * Splits the tokens at the first LocantList of type FUSED_LOCANTS. The tokens before it form
	 * the left component, the locant list is the fusion numbering, and the tokens after it form
	 * the right component. The list must contain such a locant list; otherwise tmplist is empty
	 * when get(0) is called and an IndexOutOfBoundsException is thrown.
	 */
	private Structure createFusedSystem(List<Token> l) {
		ArrayList<Token> tmplist = new ArrayList<Token>();
		tmplist.addAll(l);
		ArrayList<Token> list1 = new ArrayList<Token>();
		ArrayList<Token> list2= new ArrayList<Token>();
		while(!tmplist.isEmpty()){
			Token token = tmplist.get(0);
			if(!(token instanceof LocantList) || token.getType()!=LocantList.FUSED_LOCANTS){
				list1.add(token);
				tmplist.remove(0);
			}else{
				break;
			}
		}
		Structure leftStructure = IUPACParserCore.parseTokens(list1,false);
		LocantList numbering=(LocantList) tmplist.get(0);
		tmplist.remove(0);
		list2.addAll(tmplist);
		Structure rightStructure=IUPACParserCore.parseTokens(list2);
		return new FusedSystem(leftStructure, rightStructure, numbering);
	}
	/**
	 * Used when the right component is already built. The last token of l must be the fusion
	 * LocantList and the tokens before it form the left component. The suffixes of the right
	 * structure are then moved onto the new fused system, so radicals attach to the whole system
	 * rather than to one part.
	 */
	static Structure createFusedSystem(List<Token> l,Structure rightstruc) {
		LocantList numbering=(LocantList) l.get(l.size()-1);
		ArrayList<Token> list1 = new ArrayList<Token>();
		list1.addAll(l.subList(0, l.size()-1));
		Structure leftStructure = IUPACParserCore.parseTokens(list1,false);
		FusedSystem fusedSystem = new FusedSystem(leftStructure, rightstruc, numbering);
		addRadicalsToParent(rightstruc, fusedSystem);
		return fusedSystem;
	}
	/**
	 * The first argument is the source and the second the receiver. Its suffixes are added to the
	 * receiver and the source list is then cleared, so each suffix ends up on the receiver only.
	 */
	private static void addRadicalsToParent(Structure fusedSystem,
			Structure parent) {
		parent.addSuffix(fusedSystem.getSuffixList());
		fusedSystem.clearSuffixList();
	}
	/**
	 * The tokens are ignored; the result always has an empty value and an empty name.
	 */
	private Structure createDummyStructure(List<Token> l) {
		return new SimpleStructure("", "");
	}
	//molecular formula case: only the atom token at index 2 is used
	private Structure createMolecularStructure(List<Token> l) {
		Structure atom;
		// subList gives a one-token view of l. A list with fewer than three tokens throws
		// IndexOutOfBoundsException.
		List<Token> l1 =l.subList(2, 3);
		atom=createSimpleStructure(l1);
		return new Molecular(atom);
	}
	// annulene parse only supports non numbered aromatic annulenes
	private Structure createAnnulene(List<Token> l) {
		// The test passes when there are at least three tokens and the first token is either not a
		// numbering or is named "benzo". The ring size is the first locant value of the numbering,
		// read from the second token when the first is a StructureToken and from the first token
		// otherwise. Every annulene built here is aromatic.
		if(l.size()>=3 && !(Util.isNumbering(l.get(0)) && !(l.get(0).getName()).equals("benzo"))){
			if(l.get(0) instanceof StructureToken){
				LocantList numbering = Util.getNumbering(l.get(1));
				return new Annulene(numbering.getLocant(0).getValue(),true);
			}else{
				LocantList numbering = Util.getNumbering(l.get(0));
				return new Annulene(numbering.getLocant(0).getValue(),true);
			}
		}
		// Any other shape raises the nested Failure type, not the plain NameImportException.
		throw new NameImportException.Failure("Name is not supported yet.");
	}
	/**
	 * Trace for mul 2: the loop produces "[C:1](=O)O[C:2](=O)O", and dropping the final character
	 * removes the trailing O. The ends become "[O-:3]" and "[O-:4]", and "{SpaceAttach: 3 4}"
	 * records both. In general the two terminal oxygens get map numbers mul+1 and mul+2. The name
	 * is mul followed by "carbonate", for example "2carbonate".
	 */
	private Structure createPolyCarbonate(List<Token> l) {
        int mul = ((Number)l.get(0)).getData();
        int locant=0;
        String carbonateSmi="[C:"+ ++locant+"](=O)O";
        for (int i = 0; i < mul-1; i++) {
            carbonateSmi+="[C:"+ ++locant+"](=O)O";
        }
        carbonateSmi=carbonateSmi.substring(0,carbonateSmi.length()-1);
        // The pre-increment leaves locant at mul+1 for the first oxygen; the second uses locant+1
        // without changing it, and the same two numbers are reused on the next line.
        carbonateSmi="[O-:"+ ++locant+"]"+carbonateSmi+"[O-:"+(locant+1)+"]";
        carbonateSmi+="{SpaceAttach: "+ (locant)+" "+(locant+1)+"}";
        return new SimpleStructure(carbonateSmi, mul + "carbonate");
    }
	//parse multi in format of either "multi [structure]" or "[locant]-multi [structure]"
	private Structure createMultipliedStructure(List<Token> l) {
		try {
			LocantList locants=null;
			// Only the last token is checked for the bracket, but the bracket is read from the
			// position right after the multiplier, so the bracketed form expects the bracket
			// directly after the number.
			boolean bracketed = l.get(l.size()-1) instanceof BracketToken;
			ArrayList<Token> tokens = new ArrayList<Token>();
			tokens.addAll(l);
			if(tokens.get(0) instanceof LocantList){
				locants=(LocantList) tokens.get(0);
				tokens.remove(0);
				// The second removal drops the token that follows the locant list, so the
				// multiplier Number moves to index 0.
				tokens.remove(0);
			}
			Number mul = (Number)tokens.get(0);
			tokens.remove(0);
			Structure struc;
			if(bracketed){
				BracketToken bracket=(BracketToken) tokens.get(0);
				struc = IUPACParserCore.parseTokens(bracket.getInside());
			}else{
				struc = IUPACParserCore.parseTokens(tokens);
			}
			return new MultipliedSystem(mul.getData(), struc,locants);
		} catch (Exception e) {
			throw new NameImportException("Not Supperted yet.");
		}
	}
	/**
	 * Token 0 gives the multiplier and token 1 gives the ending data. Its bracketed prefix selects
	 * the ring family, and a trailing "=" marks it aromatic. Only the cene and phene variants
	 * receive that flag. An unknown prefix leaves the result null.
	 */
	private Structure createPolyRingSystem(List<Token> l) {
		Structure struc = null;
		int mul = ((Number) l.get(0)).getData();
		String  suf = ((EndingToken)l.get(1)).getData();
		boolean arom = suf.endsWith("=");
		if(suf.startsWith("[POLY_CENE]")){
			struc = new PolyCane(mul,arom);
		}else if(suf.startsWith("[POLY_PHENE]")){
		    struc = new PolyaPhene(mul,arom);
		}else if(suf.startsWith("[POLY_LENE]")){
		    struc = new PolyaLene(mul);
		}else if(suf.startsWith("[POLY_NAPHTHYLENE]")){
            struc = new PolyNaphthylene(mul);
		}else if(suf.startsWith("[POLY_HELICENE]")){
		    struc = new PolyHelicene(mul);
		}
		return struc;
	}

	/**
	 * Expects a fixed layout: locants at index 0, the chain at index 2, the multiplier at index 3
	 * and the ending at index 4; index 1 is never read. The ending becomes one NOT_SET suffix that
	 * carries all the locants and the multiplier.
	 */
	private Structure createCarbonChainWithMultipiledSuffix(List<Token> l) {
		String value = l.get(2).getValue();
		String name = l.get(2).getName();
		SimpleStructure s = new SimpleStructure(value,name);
		LocantList l1 = (LocantList) l.get(0);
		int mul = ((Number) l.get(3)).getData();
		String sx = ((EndingToken)l.get(4)).getValue();
		String sn =((EndingToken)l.get(4)).getName();
		Suffix suffix = SuffixFactory.createSuffix(sx,sn,l1,mul,Suffix.NOT_SET);
		s.addSuffix(suffix);
		return s;
	}
	/**
	 * "S=O" is appended to the carbon part, and len is the character count of that part plus 2.
	 * Trace for a carbon part "CC": len is 4, the loop adds "2;1;", and the tail adds "3;4",
	 * giving "|$2;1;3;4$|". The "yl" radical is placed at len-1, here 3.
	 */
	private Structure createSulfinylGroup(List<Token> l) {
		String carb = l.get(0).getValue();
		String sulf = "S=O";
		String name = l.get(0).getName()+"sulfinyl";
		String value = carb + sulf;
		String numbering = "|$";
		int len = carb.length() + 2;
		for (int i = len-2; i > 0; i--) {
			numbering += i +";";
		}
		numbering += (len - 1) + ";" + len + "$|";
		// replaceAll takes a regex; a closing brace with no opening one is a literal there, so
		// every "2}" becomes len+"}", for example "4}" when len is 4.
		value = value.replaceAll("2}", len + "}");
		SimpleStructure struc = new SimpleStructure(value+' '+numbering, name, SimpleStructure.SULFINYL);
		Util.addSuffix(struc, "yl", "|", len-1);
		return struc;
	}
	private Structure createPolyCarbonicAcidGroup(List<Token> l) {
		ArrayList<Token> l2 = new ArrayList<Token>();
		l2.addAll(l);
		// AcidGenerator receives a copy of the tokens, the index of the last token and a fresh
		// empty list. Its string is wrapped with the fixed name "acid", as in the sibling builder
		// below.
		String acid = AcidGenerator.createPolyCarbonicAcid(l2,l2.size()-1,new ArrayList<Token>());
		return new SimpleStructure(acid, "acid");
	}

	private Structure createAcidGroup(List<Token> l) {
		ArrayList<Token> l2 = new ArrayList<Token>();
		l2.addAll(l);
		String acid = AcidGenerator.createAcid(l2,l2.size()-1,new ArrayList<Token>());
		return new SimpleStructure(acid, "acid");
	}
	/**
	 * A two-token list named "thi" then "ol" short-circuits to a plain sulfur "thiol". Otherwise
	 * the last token must be the EndingToken that sets ring size and aromaticity. A leading
	 * Separator is removed from the caller's list, then an optional numbering is read.
	 */
	private Structure createHatzschWidmanSystem(List<Token> l) {
		ArrayList<Structure> atoms = new ArrayList<Structure>();
		int index = 0;
		if(l.size()==2 && l.get(0).getName().equals("thi") && l.get(1).getName().equals("ol")){
			return new SimpleStructure("S", "thiol");
		}
		EndingToken t = (EndingToken) l.get(l.size()-1);
		LocantList l1=null ;
		int numsize=0;
		if(l.get(0) instanceof Separator){
			l.remove(0);
		}
		if(Util.isNumbering(l.get(0))){	
			l1 = Util.getNumbering(l.get(0));
			numsize = l1.size();
			index++;
		}
		int mul = 1;
		int loc =  0;
		// The loop stops before the ending token. A Number sets how many atoms the next
		// StructureToken yields, and the multiplier is reset to 1 after each one, so it never
		// carries further.
		for(;index<l.size()-1;index++){
			Token token = l.get(index);
			if(token instanceof Number){
				mul = ((Number) token).getData();
			}else if(token instanceof StructureToken){
				String val = token.getValue();
				if(val.endsWith("|")){
					val = val.substring(0, val.length()-1);
				}
				for (int i = 0; i < mul; i++) {
					SimpleStructure s =new SimpleStructure(val,token.getName());
					// Locants are taken from the front of l1 one per atom. Once l1 is empty, atoms
					// fall back to the counter, which starts at 1. With a single locant 2 and two
					// atoms, the first gets 2 and the second gets 1.
					if(l1==null || l1.size()==0){
						s.addLocant(new SimpleLocant(++loc,0));
					}else{
						s.addLocant(l1.removeLocant(0));
					}
					atoms.add(s);
				}
					mul=1;
			}
		}
		boolean addDefaultNumbering = l1 == null;
		SimpleLocant locant = null;
		// When one locant was given for several atoms and it is a plain, non ortho/meta/para
		// locant, it goes back into l1 and the first atom is renumbered to 1. Continuing the
		// example with ring size 5, the check below then sets the second atom to 3, and l1 ends as
		// {2}.
		if(atoms.size()>1 && numsize == 1){
			boolean canBeOMP = atoms.get(0).getLocantInParent().getLocant(0) instanceof SimpleLocant;
			locant = canBeOMP ? (SimpleLocant)atoms.get(0).getLocantInParent().getLocant(0):null;
			if(locant != null && !locant.isOrthoMetaPara()){
				l1.tryAddLocant(atoms.get(0).getLocantInParent());
				atoms.get(0).setLocantInParent(1);
				addDefaultNumbering = true;
			}
		}
		int ringSize = HantzschWidmanSystem.getRingSize(t);
		boolean aromatic = HantzschWidmanSystem.isAromatic(t);
		if(addDefaultNumbering && atoms.size()==2 && ringSize >3 ){
			atoms.get(1).setLocantInParent(3);
		}
		HantzschWidmanSystem newStruc = new HantzschWidmanSystem(ringSize,atoms,aromatic);
		// l1 is null when no numbering token was present and is passed on as it is.
		newStruc.addLocant(l1);
		return newStruc;
	}
	private Structure createAcetateGroup(List<Token> l) {
		String value = l.get(0).getValue();
		String name = l.get(0).getName();
		// Only the first token is read; Util.isImplicitPolyAcid on its name chooses between the
		// two result types.
		if(Util.isImplicitPolyAcid(name)){
			return new ImplicitPolyAcid(value,name);
		}
		return new AcetateGroup(value,name);
	}

	/**
	 * Works on a copy, so the caller's list is untouched. An optional leading separator and an
	 * optional numbering (with its own trailing separator) come first; without a numbering the
	 * locants default to 1,2.
	 */
	private Structure createBenzoFusedSystem(List<Token> l) {
		List<Token> tokenList = new ArrayList<Token>();
		tokenList.addAll(l);
		ArrayList<HeteroAtom> atoms = new ArrayList<HeteroAtom>();
		int type = -1;
		boolean hasLocants = false;
		if(tokenList.get(0) instanceof Separator){
			tokenList.remove(0);
		}
		LocantList locants;
		if(Util.isNumbering(tokenList.get(0))){
			locants = Util.getNumbering(tokenList.get(0));
			tokenList.remove(0);
			hasLocants = true;
			if(tokenList.get(0) instanceof Separator){
				tokenList.remove(0);
			}
		}else{
			locants = LocantList.simpleList(1, 2);
		}
		// The assert runs only when assertions are enabled; otherwise the token is removed without
		// being checked.
		assert(isBenzo(tokenList.get(0).getName()));
		tokenList.remove(0);
		// Each step takes an optional multiplier and then one StructureToken, adding that many
		// hetero atoms, until an EndingToken or the end of the list is reached. A multiplier not
		// followed by a StructureToken throws.
		while(!tokenList.isEmpty() && !(tokenList.get(0) instanceof EndingToken)){
			Token first = tokenList.get(0);
			int multiplier=1;
			if(first instanceof Number){
				multiplier = ((Number) first).getData();
				tokenList.remove(0);
				if(tokenList.isEmpty()){
					throw new NameImportException("Invalid benzo fused name");
				}
				first = tokenList.get(0);
			}
			if(! (first instanceof StructureToken)){
				throw new NameImportException("Invalid benzo fused name");
			}
			for (int i = 0; i < multiplier; i++) {
				atoms.add(new HeteroAtom(tokenList.get(0).getValue()));
			}
			tokenList.remove(0);
		}
		// Exactly the ending must remain: an empty list, or extra tokens after the ending, is
		// rejected.
		if(tokenList.size() != 1){
			throw new NameImportException("Invalid benzo fused name");
		}
		EndingToken token = (EndingToken)tokenList.get(0);
		if(isIne(token.getName())){
			//like 1,2-benzodiazole or benzimidazole
			type=BenzoFusedSystem.BENZOINE;
		}else if(isOle(token.getName()) || isYl(token.getName())){
			//1,3-benzodithiol... we can construct 2,3-fused system
			type=BenzoFusedSystem.BENZOOLE;
			// Ole and yl endings switch the default locants to 1,3 only when the name gave none.
			if(!hasLocants){
				locants=LocantList.simpleList(1, 3);
			}
		}else if(isHeteroOle(token.getName())){
			//for thiol etc
			type=BenzoFusedSystem.BENZOOLE;
			if(!hasLocants){
				locants=LocantList.simpleList(1, 3);
			}
			// For thiol-type endings the ending's own value supplies one more hetero atom, added
			// after the prefix atoms. An ending that matches none of these checks leaves the type
			// at -1.
			atoms.add(new HeteroAtom(tokenList.get(0).getValue()));
		}else if(isEpine(token.getName())){
			type = BenzoFusedSystem.BENZOEPINE;
		}
		return new BenzoFusedSystem(type,atoms,locants);
	}

	private Structure createPhenoIneSystem(List<Token> l) {
		int index=0;
		HeteroAtom atom1 = null;
		HeteroAtom atom2 = null;
		PhenoIneSystem struc=null;
		// The first token's name fixes the first hetero atom for phenox and phenars; for other
		// names atom1 stays null and is filled from the next StructureToken.
		String smiles = l.get(index++).getName();
		if(isPhenox(smiles)){
			 atom1 = new HeteroAtom("O");
		}else if(isPhenArs(smiles)){
			 atom1 =  new HeteroAtom("[AsH3]");
		}
		// A list holding only the first token returns null.
		if(index<l.size()){
			boolean b = false;
			if(l.get(index) instanceof Number){
				b = true;
				index++;
			}
			if(l.get(index) instanceof StructureToken){
				if(atom1==null){
					atom1 = new HeteroAtom(l.get(index++).getValue());
				}else{
					atom2 = new HeteroAtom(l.get(index++).getValue());
				}
				// A preceding Number makes the second atom a clone of the first. Otherwise, when
				// atom2 is still empty, the following token is used if Util.heteroAtom accepts it;
				// in that case another token must follow, or get throws.
				if(b && atom2==null){
					atom2 = (HeteroAtom) atom1.cloneStructure();
				}else if(atom2==null && Util.heteroAtom(l.get(index).getValue())){
					atom2 = new HeteroAtom(l.get(index++).getValue());
				}
			}
			struc = new PhenoIneSystem(atom1,atom2);
		}
		return struc;
	}
	private Structure createHeteranthreneSystem(List<Token> l) {
		PhenoIneSystem struc=null;
		// Only a two-token list whose second token is anthren or anthrene is built; every other
		// list returns null.
		if(l.size()==2 && isAnthrene(l.get(1).getName())){
			String hetatom= l.get(0).getValue();
			HeteroAtom atom = new HeteroAtom(hetatom);
			struc = new PhenoIneSystem(atom);
		}
		return struc;
	}

	private Structure createCarbOxyGroup(List<Token> l) {
		// In the "[TERT]" form, the chain at index 2 becomes a TertChain substituent on an oxygen
		// named "oxy", and no numbering is built.
		if(l.get(0).getValue().equals("[TERT]")){
		    String value = l.get(2).getValue();
			String name = l.get(2).getName();
			Structure tertChain = new TertChain(value,name);
			Structure oxy = new SimpleStructure("O", "oxy");
			oxy.addSubstituent(tertChain);
			return oxy;
		}
		String value = l.get(0).getValue() + l.get(1).getValue();
		String name = l.get(0).getName() + l.get(1).getName();
		String numbering = "|$";
		// len is the character count of the joined values. For "CO" the numbering is "|$1;2$|",
		// and for a three-character value it is "|$2;1;3$|". The "yl" radical sits at len and the
		// connection point at 0.
		int len = value.length();
		for (int i = len-1; i > 0 ; i--) {
			numbering += i +";";
		}
		numbering += len + "$|";
		SimpleStructure s = new SimpleStructure(value+' '+numbering,name,SimpleStructure.CARBOXY);
		Util.addSuffix(s, "yl", "|", len);
		s.setConnectionPoint(0);
		return s;
	}
	private Structure createSimpleStructure(List<Token> l){
	    int mul = 1;
	    int index = 0;
		LocantList l1 = null;
		// A leading numbering supplies locants and skips an optional Separator after it. A leading
		// Number instead supplies the multiplier, which only the Amine and Oxime results receive.
		if (Util.isNumbering(l.get(0))) {
			index++;
			if (l.get(1) instanceof Separator) {
				index++;
			}
			l1 = Util.getNumbering(l.get(0));
		}else if(l.get(0) instanceof Number){
		    mul = ((Number)l.get(0)).getData();
		    index++;
		}
		Token t;
		// For tert and sec, index skips two more tokens, so the chain is read two positions past
		// any prefix.
		if ((t=l.get(0)).getName().equals("tert") || t.getName().equals("sec")) {
			index += 2;
		}
		String value = l.get(index).getValue();
		String name = l.get(index).getName();
		// The checks run in order and the first match wins. For example, an unnumbered name
		// containing both "amin" and "ether" becomes an Amine. Because indexOf must be above 0, a
		// marker at the very start of the value does not count.
		if (l.get(0).getName().equals("tert") && Util.isCharbonChain(value)) {
		    return new TertChain(value, name);
		} else if (l.get(0).getName().equals("sec") && Util.isCharbonChain(value)) {
		    return new SecChain(value, name);
		} else if (value.endsWith("|") && value.substring(0, value.length() - 1).indexOf('|') < 0) {
		    // single hetero atom value terminated by '|'
		    return new HeteroAtom(value.substring(0, value.length() - 1));
		} else if (value.indexOf("AminoAcid") > 0) {
		    return new AminoAcid(value, name);
		} else if (value.indexOf("NucleoBase") > 0) {
            return new NucleoBase(value, name, l1);
        } else if (l1 == null && name.indexOf("amin")>-1 && !name.endsWith("s")) {
		    return new Amine(value, mul, name);
		} else if (name.indexOf("ether")>-1) {
		    return new Ether(value,name);
		} else if (name.indexOf("oxim")>-1 && !name.endsWith("yl")) {
            return new Oxime(value, mul, name);
        } else if (name.indexOf("hydrazon")>-1) {
            return new Hydrazone(value, name,l1);
        } else if(name.indexOf("anhydrid")>-1) {
            return new Anhydride(value, name);
		} else {
		    // The fallback keeps the locant list, which is null when no numbering was present.
		    return new SimpleStructure(value, name, l1);
		}
	}
	private Structure createVonBaeyerSystem(List<Token> l){
		Structure struc=null;
		Token t = l.get(l.size() - 1);
		// A trailing EndingToken marks the system aromatic and is removed from the caller's list
		// before the atom tokens are read.
		boolean aromatic = t instanceof EndingToken;
		if(aromatic){
			l.remove(l.size() - 1);
		}
		// The last token gives the ring atom. The token before it gives a second atom only when it
		// is a StructureToken.
		String atom = Util.getAtom(l.get(l.size() - 1).getValue(), 0);
		String atom2 = l.get(l.size() - 2) instanceof StructureToken ? Util
				.getAtom(l.get(l.size() - 2).getValue(), 0) : null;
		// After a SpecialGroup, a two-token list takes the ring size from the string length of the
		// second token's value. A longer list needs a Number there.
		if(l.get(0) instanceof SpecialGroup){
			LocantList list = new LocantList();
			if(l.size()==2){
				int length = l.get(1).getValue().length();
				list.tryAddLocant(new RingNumber(length));
				struc = new VonBaeyerSystem(list,atom, atom2);						
			}else{
				int length = ((Number)l.get(1)).getData();
				list.tryAddLocant(new RingNumber(length));
				struc = new VonBaeyerSystem(list,atom, atom2);							
			}
		}else  if(l.get(2).getClass()==LocantList.class){
			struc = new VonBaeyerSystem((LocantList)l.get(2), atom, atom2);
		}else{
			return null;
		}
		((VonBaeyerSystem)struc).setAromatic(aromatic);
		return struc;
	}
	
	private Structure createMonoCyclicSpiroSystem(List<Token> l){
		String atom = Util.getAtom(l.get(l.size() - 1).getValue(), 0);
		String atom2 = l.get(l.size() - 2) instanceof StructureToken ? Util
				.getAtom(l.get(l.size() - 2).getValue(), 0) : null;
		LocantList l1 = new LocantList();
		// The locants sit at index 1 after an exact SpecialGroup and at index 2 otherwise. The
		// empty list created above is replaced in both cases.
		if(l.get(0).getClass()==SpecialGroup.class){
			l1 = (LocantList) l.get(1);
		}else{
			l1 =(LocantList) l.get(2);
		}
		return new MonoCyclicSpiroSytem(l1,atom, atom2);
	}

	private Structure createMultipliedSpiroSystem(List<Token> l) {
		// Token 0 must be the locant list and the last token a BracketToken, whose contents are
		// parsed recursively as the repeated unit.
		LocantList locant = (LocantList) l.get(0);
		BracketToken b = (BracketToken) l.get(l.size()-1);
		Structure mainstruc =IUPACParserCore.parseTokens(b.getInside());
		return new MultipliedSpiroSystem(mainstruc, locant);
	}
	private Structure createPolyCyclicSpiroSystem(List<Token> l) {
		// Splits the bracket contents into components at simple-locant lists, and all those
		// locants are merged into one list. Trace for inside [A1, A2, L, S, B1]: L closes [A1,
		// A2], S is skipped, and [B1] is parsed after the loop, giving two components.
		ArrayList<Structure> baseStructures = new ArrayList<Structure>();
		ArrayList<Token> tokens = new ArrayList<Token>();
		LocantList locants = new LocantList();
		BracketToken b = (BracketToken) l.get(l.size()-1);
		ArrayList<Token> inside = b.getInside();
		for (int i = 0; i < inside.size(); i++) {
			Token t = inside.get(i);
			// A list of simple locants ends the current component, but only when the component is
			// not empty. The token right after it is skipped. The last component is added after
			// the loop.
			if(tokens.isEmpty()|| !(t instanceof LocantList)|| t.getType()!=LocantList.SIMPLE_LOCANTS){
				tokens.add(t);
			}else{
				locants.tryAddLocant((LocantList)t);
				baseStructures.add(IUPACParserCore.parseTokens(tokens));
				tokens.clear();
				i++;
			}
		}
		baseStructures.add(IUPACParserCore.parseTokens(tokens));
		return new PolyCyclicSpiroSystem(baseStructures, locants);
	}
	
	/**
	 * Token 0 must be a Number giving the chain length. The last token gives the atom, and the
	 * second token gives another only when there are at least three tokens. Any part from a "{"
	 * onward is dropped, unless the brace is the first character.
	 */
	private Structure createHeteroChain(List<Token> l){
		String atom = l.get(l.size()-1).getValue();
		String atom2 = l.size() < 3 ? null : l.get(1).getValue();
		int mul = ((Number)l.get(0)).getData();
		if(atom.indexOf("{")>0){
			atom = atom.substring(0, atom.indexOf("{"));
		}
		if(atom2!=null && atom2.indexOf("{")>0){
			atom2= atom2.substring(0, atom2.indexOf("{"));
		}
		return new HeteroChain(atom,atom2,mul);
	}


}
