/*
 * Models a tert-branched chain as a SimpleStructure whose value drops its first character and that
 * gets a one-carbon "tert" substituent at locant 2. After the inherited suffix handling, it forces
 * the radical onto locant 2, and its atom numbering puts atom 2 first.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;

import java.util.ArrayList;

/**
 * Class represent a tert-chain
 * 
 */

public class TertChain extends SimpleStructure {

    public TertChain(String value, String name) {
        // A value of length 0 makes substring(1) throw StringIndexOutOfBoundsException.
        super(value.substring(1), name); //without the first character
        SimpleStructure s = new SimpleStructure("C", "tert");
        s.addLocant(new SimpleLocant(2, 0));
        addSubstituent(s);
    }

    protected void connectSuffixes(ArrayList<Suffix> suffixList) {
        super.connectSuffixes(suffixList);

        //add yl to parent
        LocantList l = new LocantList();
        l.tryAddLocant(new SimpleLocant(2, 0));
        // The inherited radicals list gets a new "yl" radical at locant 2, or its first entry is
        // moved there.
        if (radicals.isEmpty()) {
            radicals.add(SuffixFactory.createSuffix("|", "yl", l, 1,
                    Suffix.RADICAL));
        } else {
            Suffix s = radicals.get(0);
            s.setLocant(l);
        }
    }

    protected void setAtomMap(String smiles) {
        // Keys 1..n map to string positions 0..n-1, one per character.
        for (int i = 0; i < value.length(); i++) {
            atomMap.put(i + 1, i);
        }
        // key for the radical position in the substituent
        atomMap.put(Util.BETA, 0);
    }

    public Structure cloneStructure() {
        // Appending "C" offsets the constructor's dropped first character, so "CC" becomes "CCC"
        // then "CC" again; the constructor's own tert substituent is removed before properties are
        // copied.
        TertChain newStructure = new TertChain(this.value + "C", this.name);
        newStructure.removeSubstituent(0); //remove central carbon
        cloneProperties(newStructure);
        return newStructure;
    }

    protected int getMinLocant() {
        return 2;
    }

    protected void getAtomNumbers(IntVector vec) {
        super.getAtomNumbers(vec);
        // Atom 2 is moved to the front of the numbering.
        vec.removeElement(2); //tert atom-number is 2 in the parent chain
        vec.add(0, 2);
    }

    protected void getAtomNumbers(IntVector vec, int radMul) {
        super.getAtomNumbers(vec, radMul);
        vec.removeElement(2); //tert atom-number is 2 in the parent chain
        vec.add(0, 2);
    }

    protected boolean needRadical(int index) {
        if (index == 2) {
            return false;
        } else {
            return super.needRadical(index);
        }
    }

    public boolean isChain() {
        return true;
    }

}
