/*
 * Models one message conversation as a tree. A thread, with its address and contact id, holds
 * lists of SmsItem and MmsItem, and each MmsItem holds its own list of MmsPart. The lists start
 * empty rather than null, so callers can add straight to the live lists that getSms and getMms
 * return.
 */
package android.imobie.com.bean.sms;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation: its SMS and its MMS with their parts. Serialised with Gson both ways.
 */
public class ThreadsEntity {
    /**
     * threadId stays null when the no-argument constructor is used.
     */
    private String threadId;
    private String address;
    private String contactId;
    /**
     * getSms and getMms return these lists themselves, not copies, so adding to them changes the
     * entity.
     */
    private List<SmsItem> sms = new ArrayList<SmsItem>();
    private List<MmsItem> mms = new ArrayList<MmsItem>();

    /**
     * Gson calls a no-argument constructor when one exists, so a JSON object without sms or mms
     * keeps the empty lists instead of leaving null.
     */
    public ThreadsEntity() {
        this(null);
    }

    public ThreadsEntity(String threadId) {
        this.threadId = threadId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public List<SmsItem> getSms() {
        return sms;
    }

    public List<MmsItem> getMms() {
        return mms;
    }

    public static class SmsItem {
        private String body;
        private long date;
        /**
         * type and read are stored as given; nothing here checks their range.
         */
        private int type;
        private int read;

        public SmsItem() {
            this(null, 0, 0, 0);
        }

        public SmsItem(String body, long date, int type, int read) {
            this.body = body;
            this.date = date;
            this.type = type;
            this.read = read;
        }

        public String getBody() {
            return body;
        }

        public long getDate() {
            return date;
        }

        public int getType() {
            return type;
        }

        public int getRead() {
            return read;
        }
    }

    public static class MmsItem {
        private String id;
        private long date;
        private int box;
        private List<MmsPart> parts;

        public MmsItem() {
            // The no-argument form gives an empty, mutable parts list. The four-argument form
            // keeps whatever list it is passed, null included.
            this(null, 0, 0, new ArrayList<MmsPart>());
        }

        public MmsItem(String id, long date, int box, List<MmsPart> parts) {
            this.id = id;
            this.date = date;
            this.box = box;
            this.parts = parts;
        }
    }

    public static class MmsPart {
        private String id;
        private String contentType;
        private String text;

        public MmsPart() {
            this(null, null, null);
        }

        public MmsPart(String id, String contentType, String text) {
            this.id = id;
            this.contentType = contentType;
            this.text = text;
        }
    }
}
