/*
 * Holds the metadata of one commit: its id, author and committer names and emails, two long
 * timestamps and a title. Each value is set through the eight-argument constructor or the setters.
 * Equality and hashing cover all eight fields, so two instances built from the same values match
 * in sets and maps. Both equals and hashCode call methods on the String fields without null
 * checks, so every String field must be non-null before either is used.
 */
package io.velradex.javaBuildAgent.entity;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * With ignoreUnknown set, input properties that match no field here are skipped during JSON
 * binding instead of causing an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommitLogData {
    private String commit;
    private String authorName;
    private String authorEmail;
    private String commiterName;
    private String commiterEmail;
    private long authorDate;
    private long commiterDate;
    private String title;

    /**
     * Arguments are positional and follow field order; the four String pairs sit next to each
     * other, so swapping author and committer values still compiles.
     */
    public CommitLogData(String commit, String authorName, String authorEmail, String commiterName, String commiterEmail, long authorDate, long commiterDate, String title) {
        this.commit = commit;
        this.authorName = authorName;
        this.authorEmail = authorEmail;
        this.commiterName = commiterName;
        this.commiterEmail = commiterEmail;
        this.authorDate = authorDate;
        this.commiterDate = commiterDate;
        this.title = title;
    }

    public String getCommit() {
        return commit;
    }

    public void setCommit(String commit) {
        this.commit = commit;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorEmail() {
        return authorEmail;
    }

    public void setAuthorEmail(String authorEmail) {
        this.authorEmail = authorEmail;
    }

    public String getCommiterName() {
        return commiterName;
    }

    public void setCommiterName(String commiterName) {
        this.commiterName = commiterName;
    }

    public String getCommiterEmail() {
        return commiterEmail;
    }

    public void setCommiterEmail(String commiterEmail) {
        this.commiterEmail = commiterEmail;
    }

    public long getAuthorDate() {
        return authorDate;
    }

    public void setAuthorDate(long authorDate) {
        this.authorDate = authorDate;
    }

    public long getCommiterDate() {
        return commiterDate;
    }

    public void setCommiterDate(long commiterDate) {
        this.commiterDate = commiterDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * getClass() is compared rather than instanceof, so a subclass instance never equals a
     * CommitLogData. The two long dates are compared first because they are cheap, then each
     * String in turn; a null String field on this object throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommitLogData that = (CommitLogData) o;

        if (getAuthorDate() != that.getAuthorDate()) return false;
        if (getCommiterDate() != that.getCommiterDate()) return false;
        if (!getCommit().equals(that.getCommit())) return false;
        if (!getAuthorName().equals(that.getAuthorName())) return false;
        if (!getAuthorEmail().equals(that.getAuthorEmail())) return false;
        if (!getCommiterName().equals(that.getCommiterName())) return false;
        if (!getCommiterEmail().equals(that.getCommiterEmail())) return false;
        return getTitle().equals(that.getTitle());
    }

    /**
     * Uses the usual multiply-by-31 chain over the same fields equals compares, which keeps equal
     * objects hashing equally. Each long is folded into an int by XOR-ing its high and low halves:
     * for 0x1_0000_0002 the high half is 1, the XOR is 0x1_0000_0003, and the cast keeps 3.
     */
    @Override
    public int hashCode() {
        int result = getCommit().hashCode();
        result = 31 * result + getAuthorName().hashCode();
        result = 31 * result + getAuthorEmail().hashCode();
        result = 31 * result + getCommiterName().hashCode();
        result = 31 * result + getCommiterEmail().hashCode();
        result = 31 * result + (int) (getAuthorDate() ^ (getAuthorDate() >>> 32));
        result = 31 * result + (int) (getCommiterDate() ^ (getCommiterDate() >>> 32));
        result = 31 * result + getTitle().hashCode();
        return result;
    }

    /**
     * The two dates are printed inside quotes like the String fields, although they are numbers.
     */
    @Override
    public String toString() {
        return "CommitLogData{" +
                "commit='" + commit + '\'' +
                ", authorName='" + authorName + '\'' +
                ", authorEmail='" + authorEmail + '\'' +
                ", commiterName='" + commiterName + '\'' +
                ", commiterEmail='" + commiterEmail + '\'' +
                ", authorDate='" + authorDate + '\'' +
                ", commiterDate='" + commiterDate + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
