/*
 * Models a SALT-type suffix that also carries an atom symbol and a hydro flag, and can be turned
 * into a SimpleStructure made from that atom and its name. The widest constructor chains to the
 * hydro one and then sets the inherited radical value.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

public class SaltEnding extends Suffix
{
	private String atom = null;
	private boolean hydro = false;


	public SaltEnding(String value, int mul, String atom, int tokenCount)
	{
		// Every salt ending is built with suffix type SALT and without a locant.
		super(value, null, mul, SALT, tokenCount);
		this.atom = atom;
	}

	public SaltEnding(String value, int mul, String atom, int tokenCount, boolean hasHydro)
	{
		super(value, null, mul, SALT, tokenCount);
		this.atom = atom;
		hydro = hasHydro;
	}
	
	public SaltEnding(String value, int mul, String atom, int tokenCount, boolean hasHydro, int radical)
	{
		this(value, mul, atom, tokenCount, hasHydro);
		this.radical = radical;
	}

	public String getAtom(){
		return atom;
	}

	public void setAtom(String atom){
		this.atom = atom;
	}

	public boolean hasHydro(){
		return hydro;
	}

	public void setHydro(boolean hydro){
		this.hydro = hydro;
	}

	@Override
	public Suffix cloneSuffix(){
		// Goes through the six-argument constructor so the copy keeps hydro and radical as well as
		// value, multiplicity, atom and token count.
		return new SaltEnding(value, multiplicity, atom, tokenCount, hydro, radical);
	}
	
	@Override
	public String toString(){
		return super.toString()+" atom:"+atom+(hydro?" hydro":"");
	}

	@Override
	SimpleStructure buildStructure(){
		return new SimpleStructure(getAtom(), getName());
	}
}
