package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;

public class MultiAmineChecker implements Refactoring<Structure> {
    @Override
    public boolean checkTree(Structure root) {
        return false;
    }
}
