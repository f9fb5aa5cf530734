/*
 * Reorders the records of a molecule file by a numeric score without reparsing them on output.
 * load reads each molecule, records its byte offset, length and score in the stream, and sorts
 * these entries. output then seeks back to each entry and copies its raw bytes, so load must run
 * first on a seekable input. The command line takes an input file and an optional output file,
 * where - or no argument means standard output.
 */
package beldetia.naming.tools;

import beldetia.formats.MolImporter;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.PositionedInputStream;
import beldetia.marvin.io.SeekableInputStream;
import beldetia.marvin.io.formats.name.nameexport.Util;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class Sort {
  MolImporter importer;

  public static void main(String[] args) {
    String inputFilename = args[0];
    String outputFilename = args.length > 1 ? args[1] : "-";

    Sort sort = new Sort();

    try {
      SeekableInputStream input = new SeekableInputStream(new File(inputFilename));
      sort.load(input);
    } catch (IOException e) {
      System.out.println("Could not read input file " + inputFilename + ": " + e);
      System.exit(1);
    }

    try {
      OutputStream output;
      if ("-".equals(outputFilename)) {
        output = System.out;
      } else {
        output = new FileOutputStream(outputFilename);
      }
      sort.output(output);
      output.close();
    } catch (IOException e) {
      System.out.println("Could not write to output file " + outputFilename + ": " + e);
      System.exit(1);
    }
  }

  ArrayList<MoleculeValue> molecules = new ArrayList<MoleculeValue>();

  private PositionedInputStream in;
  private static class MoleculeValue implements Comparable<MoleculeValue> {
    long position;
    int length;
    long value;
    MoleculeValue(long position, int length, long value) {
      this.position = position;
      this.length = length;
      this.value = value;
    }
    @Override
    public int compareTo(MoleculeValue that) {
      // Compares with < and > rather than subtracting, so the sign is right for any long scores.
      if (this.value < that.value) return -1;
      if (this.value > that.value) return 1;
      return 0;
    }
  }

  public void load(InputStream input) throws IOException {
    in = new PositionedInputStream(input);
    importer = new MolImporter(in);

    long startPos = 0;
    Molecule m;
    while((m = importer.read()) != null) {
      long endPos = m.getEndPosition();
      // Each record spans from the previous record's end position to this one's end; the first
      // record starts at 0.
      int length = (int) (endPos - startPos);
      long value = evaluate(m);
      molecules.add(new MoleculeValue(startPos, length, value));
      startPos = endPos;
    }
    // The sort is stable, so records with equal scores keep their file order.
    Collections.sort(molecules);
  }

  public void output(OutputStream output) throws IOException {
    for (MoleculeValue mv : molecules) {
      in.seek(mv.position, 0);
      byte[] data = new byte[mv.length];
      // readFully copies exactly the record's byte count or throws EOFException.
      new java.io.DataInputStream(in).readFully(data);
      output.write(data);
    }
  }

  public long evaluate(Molecule m) {
    return evaluateNameLength(m);
  }

  private long evaluateNameLength(Molecule m) {
    return m.getName().length();
  }

  private long evaluateGeneratedNameLength(Molecule m) {
    try {
      return m.exportToFormat("name").length();
    } catch (MolExportException e) {
      // Molecules whose name cannot be generated get a maximal score and sort after the others.
      return Integer.MAX_VALUE;
    }
  }

  public long evaluateAtomCount(Molecule m) {
    return m.getAtomCount();
  }

  public long evaluateLevenshteinDistance(Molecule m) {
    String name1 = m.getProperty("field_0");
    String name2 = m.getProperty("field_1");
    return Util.levenshteinDistance(name1, name2);
  }
}
