/*
 * Unchecked exceptions for name import: ParseException carries only a message, while Failure wraps
 * either a message or an underlying exception.
 */
package beldetia.marvin.io.formats.name.nameimport;

public class NameImportException extends RuntimeException{
	
private static final long serialVersionUID = 1L;
	
	public NameImportException() {
	}
	
	public NameImportException(String msg) {
		super(msg);
	}
	
	public NameImportException(Exception e) {
		super(e);
	}
	
	public static class ParseException extends NameImportException {
		
		public ParseException(String message) {
			super(message);
		}
	}
	
	public static class Failure extends NameImportException {
		
		public Failure(String message) {
			super(message);
		}
		
		public Failure(Exception e) {
			super(e);
		}
	}
}
