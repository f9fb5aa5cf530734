/*
 * Gathers built-in and user dictionary files into one HashMap from names to stored values. Each
 * line holds tab-separated SMILES, name and optional flag columns. The stored value is the SMILES
 * followed by each flag column, with a tab before each one. Built-in dictionaries are found as a
 * .smi, .txt or .cxsmi resource, or failing that as a .zip whose entries are all read. User files
 * get standardized names and replace existing entries. For built-in files the caller chooses
 * between silently keeping the first value and keeping it with a warning.
 */
package beldetia.naming.n2s;

import beldetia.common.util.BasicEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

public class DictionaryTable extends HashMap<String, String>
{

	private static final long serialVersionUID = 5594114316379419795L;

	public void addDictionary(String dict, boolean onlyWhenNew, boolean allowExtraData)
	{
		try{
			processDictionary(dict, onlyWhenNew, allowExtraData);
		}catch(IOException e)
		{
			// Failure must be unchecked, since this method declares no exceptions.
			throw new NameImportException.Failure(e);
		}
	}

	/**
	 * Read custom_names.smi
	 * @param f file
	 */
	public void addUserDictionaryFile(File f)
	{
		if(!f.exists())
		{
			return;
		}
		try
		{
			// userData is true, so user entries override existing ones. close is true, so the file
			// stream is closed afterwards.
			processStream(new FileInputStream(f), true, false, false, true);
		}catch(IOException e)
		{
			// Only a message is printed, and entries read before the failure stay in the table.
			System.err.println("Error reading dictionary file "+f+": "+e);
		}
	}

	private void putIntoDictionary(String key, String val, boolean onlyWhenNew, boolean override)
	{
		// '@' expands a key. Two parts store both of them: "methyl@ene" gives "methyl" and
		// "methylene". With three or more parts, only the base plus each suffix is stored:
		// "chlor@o@ide" gives "chloro" and "chloride".
		String[] keyArray = key.split("@");
		if(keyArray.length == 1)
		{
			put(keyArray[0], val, onlyWhenNew, override);
		}else
		{
			/*written like this due to known feature (bug ?) of String split method:
			 * if the first char of a string is equal any chars to be split, it will generate an empty String:
			 * 		for example:
			 * 			"@X@Y@Z".split("@")
			 * 		returns:
			 * 			{"", "X", "Y", "Z"}
			 */
			if(keyArray.length == 2)
			{
				put(keyArray[0], val, onlyWhenNew, override);
			}
			for(int i = 1; i < keyArray.length; i++)
			{
				put(keyArray[0]+keyArray[i], val, onlyWhenNew, override);
			}
		}
	}

	private int longestKey = 0;

	public int getLongestKey()
	{
		return longestKey;
	}
	
	private void put(String key, String val, boolean onlyWhenNew, boolean override)
	{
		// Updated for every key inserted, whichever value is finally kept.
		longestKey = Math.max(longestKey, key.length());

		// The result is not used; format problems are only printed to stderr.
		checkCxSmiles(val, key);
		String old = put(key,val);
		if(old != null)
		{
			// onlyWhenNew takes precedence over override.
			if(onlyWhenNew)
			{
				//use original, ignore
				put(key,old);
			}else if(override)
			{
				//use new
				//nothing to do here, already put
			}else
			{
				System.err.println("\nDuplicate dictionary entries for '"+key+"':\n"+old+"\n"+val);
				String keep = old;
				System.err.println("Using "+keep);
				put(key, keep);
			}
		}
	}

	private boolean checkCxSmiles(String val, String key)
	{
		// "|$" must follow exactly one space. "CC |$a$|" passes, "CC|$a$|" has no space, and "CC
		// |$a$|" has an extra one.
		if(val.contains("|$"))
		{
			String before = val.substring(0, val.indexOf("|$"));
			if(!before.endsWith(" "))
			{
				System.err.println("CXSMILES: no space before |$...$| in >"+val+"<");
				return false;
			}
			String smiles = before.trim();
			// Trimming removed more than the single expected space.
			if(smiles.length() < before.length()-1)
			{
				System.err.println("CXSMILES: extra space before |$...$| for "+key+" in >"+val+"<");
				return false;
			}
		}
		return true;
	}

	private void processDictionary(String dictionary, boolean onlyWhenNew, boolean allowExtraData) throws IOException
	{
		InputStream stream = null;
		// The resource is looked up as .smi, then .txt, then .cxsmi (through BasicEnvironment).
		stream = getClass().getResourceAsStream(dictionary+".smi");
		if(stream == null)
		{
			stream = getClass().getResourceAsStream(dictionary+".txt");
		}
		if(stream == null)
		{
			stream = BasicEnvironment.getResourceAsStream(getClass(), dictionary+".cxsmi");
		}
		
		if(stream != null)
		{
			processStream(stream, false, onlyWhenNew, allowExtraData, true);
		}else
		{
			stream = getClass().getResourceAsStream(dictionary+".zip");
			if(stream != null) //compressed variant
			{
				ZipInputStream zipstream = new ZipInputStream(stream);
				try{
					while(zipstream.getNextEntry() != null)
					{
						// close is false here so the zip stream stays open for the next entry. The
						// finally block closes it.
						processStream(zipstream, false, onlyWhenNew, allowExtraData, false);
					}
				}finally
				{
					zipstream.close();
				}
			}else
			{
				throw new IOException("Dictionary file not found: "+dictionary);
			}
		}
	}

	private void processStream(InputStream stream, boolean userData, boolean onlyWhenNew, boolean allowExtraData, boolean close) throws IOException
	{
		try{
			// With no charset given, InputStreamReader uses the platform default encoding.
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String input;
			while((input = reader.readLine()) != null)
			{
				processLine(input, userData, onlyWhenNew, allowExtraData);
			}
		}finally
		{
			if(close)
			{
				stream.close();
			}
		}
	}

	private void processLine(String line, boolean userData, boolean onlyWhenNew, boolean allowExtraData)
	{
		if(line.equals(""))
		{
			return;
		}

		if(line.startsWith("##")) //comment line
		{
			return;
		}

		String[] data = line.split("\t");
		
		// A line whose first column is empty is skipped silently. One with fewer than two columns
		// is reported.
		if(data[0].equals(""))
		{
			return;
		}
		if (data.length < 2)
		{
		    System.err.println("Dictionary format error, line ignored: " + line);
		    return;
		}
		// A fourth column of "false", in any case, disables an entry in built-in files only.
		if(!userData && data.length > 3 && data[3].equalsIgnoreCase("false")) //entry disabled in built-in dictionaries
		{
			return;
		}
		String name = data[1];
		if(userData)
		{
			//Normalize the name for user data (custom_names.smi)
			name = Standardize.get(name);
			// Trailing "ane" is removed after standardization, so "ethane" is stored as "eth".
			if(name.endsWith("ane"))
			{
				name = name.substring(0, name.length()-3);
			}
		}

		String flags;
		if(data.length == 2)
		{
			flags = "";
		}else
		{
			StringBuilder flagsBuilder = new StringBuilder();
			for(int i = 2; i < data.length; i++)
			{
				flagsBuilder.append('\t');
				String flag = data[i];
				// Braces are stripped from the third column only, so "{a,b}" becomes "a,b".
				if(i == 2 && flag.startsWith("{") && flag.endsWith("}"))
				{ //tautomers
					flag = flag.substring(1, flag.length()-1);
				}
				flagsBuilder.append(flag);
			}
			flags = flagsBuilder.toString();
		}
		
		// A trailing dot moves from the SMILES to the end of the flags. "CC." with flag "X" is
		// stored as "CC\tX.", and with no flags as "CC.".
		if(data[0].endsWith("."))
		{
				//put smiles without the last dot in dictionary
				//and put flags with dot in dictionary
				data[0] = data[0].substring(0, data[0].length()-1);
				flags = flags + ".";
		}
		
		// userData doubles as override, so user entries replace existing ones.
		putIntoDictionary(name, data[0] + flags, onlyWhenNew, userData);
	}

}
