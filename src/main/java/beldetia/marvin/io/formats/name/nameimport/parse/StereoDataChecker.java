package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;

public class StereoDataChecker implements Refactoring<Structure> {
    IUPACParserCore parser;

    public StereoDataChecker(IUPACParserCore parser) {
        this.parser = parser;
    }

    /**
     * Lets the parser add the stereo data to the parent structures.
     *
     * @return the parser's result
     */
    public boolean checkTree(Structure root) {
        // The root is ignored; all the work is done by the parser.
        return parser.addStereoDataToParents(true);
    }
}
