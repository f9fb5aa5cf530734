/*
 * Builds the SMILES for multiplier naphthalene units joined in a chain, with ring label 3 opened
 * on the first atom and closed by the final 3. For multiplier 2, max is 12 and the units are
 * numbered 1102;12;1201;1;2;3;4;401;5;501 and 502;6;601;7;8;9;10;1001;11;1101.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

public class PolyNaphthylene  extends PolyRingSystem{
  public PolyNaphthylene(int mul){
    super(mul, false);
  }
  @Override()
protected String build(){
    String NAPHTHALENE = "c1cc2ccccc2cc1";
    int max = 6*multiplier;
    int locant = 6;
    StringBuffer value = new StringBuffer("");
    StringBuffer numbering = new StringBuffer(" |$");
    value.append("c13cc2ccccc2cc1");
      numbering.append(max-1+"02;"+max+";"+max+"01;");
      numbering.append("1;2;3;4;401;5;501;");

    for(int i=0; i < multiplier-1; i++){
      value.append(NAPHTHALENE);
      numbering.append(locant-1+"02;"+locant+";"+locant+"01;");
      numbering.append(++locant+";"+ ++locant +";"+
                       ++locant+";"+ ++locant +";");
      numbering.append(locant+"01;"+ ++locant +";"+
                        locant++ +"01;");
    }
    value.append("3");
      // Drops the trailing separator before the annotation is closed.
      numbering.delete(numbering.length()-1, numbering.length());
      numbering.append("$|");
    return value.toString() + numbering.toString();
  }
	@Override
	public Structure cloneStructure() {
		PolyNaphthylene newStructure = new PolyNaphthylene(multiplier);
		cloneProperties(newStructure);
		return newStructure;
	}


}
