/*
 * Holds one table-of-contents entry: its ID, nesting level, title, target page ID, parent entry ID
 * and book ID. Entries refer to pages, parents and books only through these integer IDs, which
 * nothing here validates.
 */
package ir.zalbero.manasek_hamrah.Models;

public class TOC {

    int TOCID;
    int Level;

    /**
     * Parameters run in a different order from the field declarations, so callers must pass pageID
     * third and bookID last.
     */
    public TOC(int TOCID, int level, int pageID, String title, int parentID, int bookID) {
        this.TOCID = TOCID;
        Level = level;
        PageID = pageID;
        Title = title;
        ParentID = parentID;
        BookID = bookID;
    }

    public TOC() {
    }

    int PageID;
    String Title;

    public int getTOCID() {
        return TOCID;
    }

    public void setTOCID(int TOCID) {
        this.TOCID = TOCID;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public int getPageID() {
        return PageID;
    }

    public void setPageID(int pageID) {
        PageID = pageID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

    public int getBookID() {
        return BookID;
    }

    public void setBookID(int bookID) {
        BookID = bookID;
    }

    int ParentID;
    int BookID;
}
