/*
 * Holds the string resource ids for error messages and the output folder name.
 */
package app.pdfconvert;

public final class StringResIds {

    public static final int errorMessageResId= R.string.ErrorMessage;
    public static final int noResponseMessageResId= R.string.NoResponseMessage;
    public static final int folderNameResId= R.string.folderName;

}
