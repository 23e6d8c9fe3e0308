/*
 * Holds one inbox message as text plus a read flag, all fixed at construction since the class has
 * no setters; title, text, sender, link, id and start date are read back exactly as stored.
 */
package models;

/**
 * A message of the inbox. read is false for every message the server sends; which ones were read
 * is kept apart, by id.
 */
public class InboxMessage {
    private String title;
    private String text;
    private String sender;
    private String link;
    private String id;
    private boolean read;
    private String startDate;

    public InboxMessage(String title, String text, String sender, String link, String id, boolean read,
                        String startDate) {
        this.title = title;
        this.text = text;
        this.sender = sender;
        this.link = link;
        this.id = id;
        this.read = read;
        this.startDate = startDate;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getSender() {
        return sender;
    }

    public String getLink() {
        return link;
    }

    public String getId() {
        return id;
    }

    /**
     * startDate is returned as the raw text passed in; the class does no date parsing or ordering.
     */
    public String getStartDate() {
        return startDate;
    }
}
