/*
 * Holds a page's integer ID and its content text; the no-argument constructor leaves the ID 0 and
 * the content null until the setters run.
 */
package ir.zalbero.manasek_hamrah.Models;

public class Page {

    int PageID;
    String Content;

    public Page(int pageID, String content) {
        PageID = pageID;
        Content = content;
    }

    public Page() {
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public int getPageID() {
        return PageID;
    }

    public void setPageID(int pageID) {
        PageID = pageID;
    }
}
