/*
 * Plain event holder for message download progress; -1 marks unset values.
 */
package ir.ellarix.ghasedak.util.messageobjects;

public class MessageDownloaderEvent {
	public int categoryId = -1;
	public int totalPages = -1;
	public int currentPage = -1;
    public boolean statusError = false;
}
