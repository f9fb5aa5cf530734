/*
 * Models a chain whose suffixes default to locant 2: the constructor adds a radical "yl" suffix at
 * 2, and addSuffix gives locant 2 to any suffix that has none before passing it on.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;

public class SecChain extends SimpleStructure
{
	public SecChain(String value, String name)
	{
		super(value, name);
		LocantList l = new LocantList();
		l.tryAddLocant(new SimpleLocant(2));
		Suffix s = SuffixFactory.createSuffix("|", "yl", l, 1, Suffix.RADICAL);
		addSuffix(s);
	}

	@Override
	public void addSuffix(Suffix suffix)
	{
		if (!suffix.locant.hasLocant())
			suffix.locant.addLocant(new SimpleLocant(2));
		super.addSuffix(suffix);
	}

	@Override
	protected void calcLocants(Suffix suffix)
	{
		// A single acetate or acid suffix gets the locant (2, 0) directly instead of the inherited
		// locant calculation.
		if (suffix.getMultiplicity() == 1 && (suffix.getType() == Suffix.ACETATE || suffix.getType() == Suffix.ACID)){
			suffix.addLocant(new SimpleLocant(2, 0));
		} else {
			super.calcLocants(suffix);
		}
	}

	@Override
	public boolean isChain()
	{
		return true;
	}
}
