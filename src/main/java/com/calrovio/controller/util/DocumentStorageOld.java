/*
 * Connects to one of a list of remote document servers and runs store, retrieve, check, delete and
 * undelete requests over that connection, one at a time per instance. The constructor reads the
 * database user name, builds a client name and calls init(). init() loads the host list and route
 * costs from the database once per JVM, then tries hosts until one accepts. Each public request
 * passes the functioning guard, registers a fresh reference in check() and then runs a loop that
 * sends the message and polls the stage field every 100 ms. The notify callbacks change that stage
 * and fill the reply fields, so the loop and the callbacks share this object's state.
 */
package com.calrovio.controller.util;

import comet.Application;
import comet.SQL;

import hplus.DocumentHolder;

import java.io.DataInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

public class DocumentStorageOld implements ProcessNotifier, DocumentStorageInterface {
    /**
     * Shared by every instance; it only supplies the random half of each request reference built
     * in check().
     */
    private static Random random = new SecureRandom();

    /**
     * Set only by notify(client, connection) once the server accepts this client name; while it is
     * null, check() refuses every request with "Unable to connect".
     */
    private ProcessConnection connection = null;
    /**
     * The number of the current request, advanced by check() before anything else, so a late reply
     * to an earlier request is never taken for it. Numbers go from 1, as 0 lets the connection pick
     * one, to 65535, the most a frame carries, and then start again. A reply is taken only when it
     * carries the current number.
     */
    private int messageNo = 0;

    /**
     * Moves from ST_START to ST_CONNECTED when the connection arrives or check() starts a request,
     * to ST_WAITING when a request loop sends, and to ST_PROCESSED_SUCCESS or ST_PROCESSED_FAILURE
     * when a matching reply arrives.
     */
    private int stage = ST_START;
    private SQL sql;
    /**
     * Read from the database in the constructor; it is sent in every request and feeds the client
     * name.
     */
    private String userName;

    /**
     * This field and the ones below are cleared by a request loop before sending, filled by a
     * notify callback before it sets a processed stage, and read by the loop only after that.
     */
    private String documentId;
    private InputStream documentStream;
    private long documentLength;
    private int documentNature;
    private String documentMime;
    private String clientName;
    /**
     * Set by each public request method for its whole run and cleared on both normal return and
     * exception, so a second call on the same instance during a request fails with
     * "Processing...".
     */
    private boolean functioning;
    /**
     * Absolute deadline in milliseconds; it is set only when a request has a positive timeout.
     */
    private long expires;
    /**
     * Stays -1 until an OP_CHECK success reply supplies the server's value.
     */
    private int checkDocumentResult;

    /**
     * When true, buildNetworkMap() leaves out every server row whose primary column is not 1.
     */
    private boolean connectPrimaryOnly;

    /**
     * Static, so the first instance builds the list and every later instance reuses it;
     * restructHostList() reorders it during init().
     */
    private static DocumentHost[] hostList;
    /**
     * Static but replaced by each constructor; it holds hosts taken out of hostList after a failed
     * attempt.
     */
    private static Vector<DocumentHost> tempList;
    /**
     * Static; set when a client-specific server row exists, and cleared by connect() after the
     * first attempt with that host, for every instance.
     */
    private static boolean specificHostExist;

    /**
     * Operation codes written into requests and echoed back in replies.
     */
    public final static int OP_PUT = 100;
    public final static int OP_GET = 101;
    public final static int OP_MARK = 102;
    public final static int OP_CHECK = 103;
    /**
     * Result codes the server puts in replies; a reply with any other code leaves the stage
     * unchanged.
     */
    public final static int RS_SUCCESS = 200;
    public final static int RS_FAILURE = 201;

    /**
     * Request stages; a request loop keeps polling for as long as the stage is ST_WAITING.
     */
    private final static int ST_START = -1;
    private final static int ST_CONNECTED = 0;
    private final static int ST_WAITING = 1;
    private final static int ST_PROCESSED_SUCCESS = 2;
    private final static int ST_PROCESSED_FAILURE = 3;
    
    /**
     * -1 until connect() first picks a host; restructHostList(true) resets it to 0.
     */
    private int serverIndex = -1;

    public DocumentStorageOld(boolean connectPrimaryOnly) {
        this.connectPrimaryOnly = connectPrimaryOnly;
        sql = new SQL();
        // If this query returns no row, userName stays null and the next line throws
        // NullPointerException.
        if(sql.execute("SELECT suser_name()")) userName = sql.getColumn(1);
        // The name is hex time followed by the decimal hash; for a time of 255 ms and a hash of 42
        // it is "ff42". Callbacks for any other name are ignored.
        clientName = Long.toHexString(System.currentTimeMillis()) + userName.hashCode();
        tempList = new Vector<DocumentHost>();
        // May return without a connection; the first request then throws "Unable to connect".
        init();
    }

    private void buildNetworkMap() {
        // The list is static, so only the first instance runs the queries below.
        if(hostList != null) return ;

        NetworkMap nmap = new NetworkMap();
        // The procedure gets the client's network prefix; each row is id, host, port and a primary
        // flag equal to 1.
        SQL sql = new SQL("EXEC DS_GetServerList '" + this.getClientNetworkAddress() + "'");
        boolean status = sql.execute();
        while(status && !sql.eoq()) {
            int id = Integer.parseInt(sql.getColumn(1).trim());
            String host = sql.getColumn(2).trim();
            int port = Integer.parseInt(sql.getColumn(3).trim());
            boolean primary = Integer.parseInt(sql.getColumn(4).trim()) == 1;
            sql.skip();
            // skip() runs before continue, so a dropped row still advances the cursor.
            if(connectPrimaryOnly && !primary) continue;
            // The fourth argument is true for non-primary hosts.
            nmap.add(new DocumentHost(id, host, port, !primary));
        }

        // Rows give the cost of a route from a client network to a server network.
        sql = new SQL("SELECT ClientNetwork,ServerNetwork,Cost FROM RouteTable");
        status = sql.execute();
        while(status && !sql.eoq()) {
            nmap.add(new NetworkCost(sql.getColumn(1).trim(), sql.getColumn(2).trim(), Integer.parseInt(sql.getColumn(3).trim())));
            sql.skip();
        }

        // The array NetworkMap gives for this client's network prefix becomes the host list that
        // connect() picks from.
        hostList = nmap.getDocumentHost(this.getClientNetworkAddress());
        // A row here names one server for this exact client IP; only its first row is used.
        sql = new SQL("SELECT ServerId FROM DocumentServerSpecific WHERE Client = '" + this.getClientAddress() + "'");
        if(sql.execute() && !sql.eoq()) {
            // Set even when that server id is missing from hostList, so connect() still tries
            // index 0 first.
            specificHostExist = true;
            int id = Integer.parseInt(sql.getColumn(1).trim());
            int pos = -1;
            DocumentHost dh = null;
            // The matching slot is nulled so the copy below skips it. If no id matches, pos stays
            // -1 and the list is left as it is.
            for(int i = 0; i < hostList.length; i++) {
                dh = hostList[i];
                if(dh.getId() == id) {
                    pos = i;
                    hostList[i] = null;
                    break;
                }
            }
            // Rebuilds the list with the specific host first and the rest in their old order: with
            // [A, B, C] and C matching, the result is [C, A, B].
            if(pos > -1 && hostList.length > 0) {
                // move the client-specific host to the front of the list
                DocumentHost[] previousList = hostList;
                hostList = new DocumentHost[hostList.length];
                hostList[0] = dh;
                pos = 1;
                for(int i = 0; i < previousList.length; i++) if(previousList[i] != null) hostList[pos++] = previousList[i];
            }
        }
    }

    /**
     * init=false removes the host at serverIndex from hostList and parks it in tempList. init=true
     * puts the parked hosts back after those still listed and resets serverIndex to 0.
     */
    private void restructHostList(boolean init) {
        if(init) {
            // Listed hosts go ahead of parked ones: with hostList [C] and parked [A, B], the
            // result is [C, A, B].
            tempList.addAll(0, Arrays.asList(hostList));
            hostList = tempList.toArray(new DocumentHost[tempList.size()]);
            tempList.removeAllElements();
            serverIndex = 0;
            return ;
        }
        // Drops the host at serverIndex: with [A, B, C] and serverIndex 1, remaining is [A, C] and
        // B is parked. init() calls this only while the list is non-empty.
        DocumentHost[] remaining = new DocumentHost[hostList.length - 1];
        int index = 0;
        int newIndex = 0;
        for(DocumentHost h:hostList) {
            if(serverIndex != index) remaining[newIndex++] = h;
            index++;
        }

        // Reads the old array, which still holds the failed host at serverIndex.
        tempList.add(hostList[serverIndex]);
        hostList = remaining;
    }

    private void init() {
        buildNetworkMap();

        boolean connected = false;
        // Used both as the pause after a failed attempt and as the polling step while waiting for
        // the connection.
        int interval = 100;

        int i = 0;
        // Up to three rounds; each round tries hosts until one connects or the list runs out, then
        // restores the full list.
        while(!connected && i < 3) {
            while(!connected && hostList.length > 0) {
                try {
                    // A false return sleeps and then throws, so it takes the same path as an
                    // exception from connect(): the host at serverIndex is removed.
                    if(!(connected = connect())) {
                        Thread.sleep(interval);
                        throw new Exception("Connection Failed");
                    }
                    break;
                }
                catch(Exception e) {
                    restructHostList(false);
                }
            }
            // Runs after every round, so the full host list is back in place whether or not a host
            // accepted.
            restructHostList(true);
            if(connected) break;
            i++;
        }
        // On failure the connection stays null, and each later request throws "Unable to connect".
        if(!connected) return ;
        int timeout = 5000;
        // connect() returning true does not yet set connection; the notify callback does. This
        // waits up to 5000 ms in 100 ms steps, 50 polls at most, and an interrupted sleep does not
        // use up any time.
        while(timeout > 0 && connection == null) {
            try {
                Thread.sleep(interval);
                timeout -= interval;
            }
            catch(Exception ex) { }
        }
    }

    private boolean connect() throws Exception {
        if(!specificHostExist) {
            // Picks a host from the clock: 1003 ms with 4 hosts gives index 3.
            serverIndex = (int)(System.currentTimeMillis() % hostList.length);
        }
        else if(serverIndex != -1) specificHostExist = false;
        else serverIndex = 0;
        DocumentHost h = hostList[serverIndex];
        // This object is passed as the notifier, so the connection and every reply come back
        // through the notify methods.
        ProcessClient pc = new ProcessClient(clientName, h.getHost(), h.getPort(), this, 0);
        return pc.connect();
    }

    private String getClientAddress() {
        return Application.getIPAddress();
    }

    private String getClientNetworkAddress() {
        String clientAddress = getClientAddress();
        return clientAddress.substring(0, clientAddress.lastIndexOf("."));
    }

    /**
     * Put layout: length, operation, reference, user, nature, mime, then length bytes from the
     * stream. The reply comes through notify(client, messageNo, message).
     */
    private void sendData(int messageNo, String reference, long length, InputStream is, int nature, String mime) {
        BuildMessage b = new BuildMessage();
        b.add(length);
        b.add(OP_PUT);
        b.add(reference);
        b.add(userName);
        b.add(nature);
        b.add(mime);
        connection.send(messageNo, b, length, new DataInputStream(is));
    }

    /**
     * Get layout: operation, reference, user, document id. The reply, with the document bytes,
     * comes through the stream form of notify.
     */
    private void requestData(int messageNo, String reference, String did) {
        BuildMessage b = new BuildMessage();
        b.add(OP_GET);
        b.add(reference);
        b.add(userName);
        b.add(did);
        connection.send(messageNo, b);
    }

    /**
     * Check layout matches get; the reply carries the result as int item 3.
     */
    private void checkData(int messageNo, String reference, String did) {
        BuildMessage b = new BuildMessage();
        b.add(OP_CHECK);
        b.add(reference);
        b.add(userName);
        b.add(did);
        connection.send(messageNo, b);
    }

    private void markData(int messageNo, String reference, String did, boolean action) {
        BuildMessage b = new BuildMessage();
        b.add(OP_MARK);
        b.add(reference);
        b.add(userName);
        b.add(did);
        // 1 marks the document deleted, 0 undeletes it.
        b.add(action ? 1 : 0);
        connection.send(messageNo, b);
    }

    /**
     * Stops the connection's dispatcher; the connection field is kept, so a later request still
     * passes check() and sends.
     */
    public void disconnect() {
        if(connection != null) connection.getDispatcher().stopService();
    }

    public void close() {
        if(connection != null) connection.getDispatcher().stopService();
    }

    protected void finalize() throws Throwable {
        try {
            close();
        }
        finally {
            super.finalize();
        }
    }

    private void markExpiry(int seconds) {
        // The long literal keeps the multiplication out of int overflow: 3,000,000 s gives
        // 3,000,000,000 ms, which is more than int can hold.
        expires = System.currentTimeMillis() + (seconds * 1000L);
    }

    private boolean isExpired() {
        if(System.currentTimeMillis() > expires) return true;
        return false;
    }

    public String store(long length, InputStream is, String mime) throws Exception {
        return store(length, is, mime, 0);
    }

    /**
     * A timeout of 0 or less waits without limit.
     */
    public String store(long length, InputStream is, String mime, int timeout) throws Exception {
        if(functioning) throw new Exception("Processing...");
        functioning = true;
        try {
            // The mime form sends nature -1.
            String dId = storeDocument(length, is, -1, mime, timeout);
            functioning = false;
            return dId;
        }
        catch(Exception e) {
            functioning = false;
            throw e;
        }
    }

    public String store(long length, InputStream is, int nature) throws Exception {
        return store(length, is, nature, 0);
    }

    public String store(long length, InputStream is, int nature, int timeout) throws Exception {
        if(functioning) throw new Exception("Processing...");
        functioning = true;
        try {
            // The nature form sends an empty mime.
            String dId = storeDocument(length, is, nature, "", timeout);
            functioning = false;
            return dId;
        }
        catch(Exception e) {
            functioning = false;
            throw e;
        }
    }

    /**
     * The request number is advanced first, then setting ST_CONNECTED makes the caller's loop
     * send its request. The reference is registered through DS_AccessReference, and the returned
     * value must echo it. The deadline is set only when timeout > 0; a timeout of 0 waits without
     * limit.
     */
    private String check(int timeout) throws Exception {
        if(connection == null) throw new Exception("Unable to connect");
        // 65535 becomes 1, and 1 becomes 2.
        messageNo = messageNo % 65535 + 1;
        stage = ST_CONNECTED;
        // Hex time followed by a hex random long; a negative long gives 16 hex digits.
        String reference = Long.toHexString(System.currentTimeMillis()) + Long.toHexString(random.nextLong());
        // A missing row or a failed query fails the request before anything is sent.
        if(sql.execute("EXEC DS_AccessReference '" + reference + "'") && !sql.eoq()) {
            if(!sql.getColumn(1).trim().equals(reference)) throw new Exception("Invalid reference");
        }
        else throw new Exception("Unable to register");
        if(timeout > 0) markExpiry(timeout);
        return reference;
    }

    private String storeDocument(long length, InputStream is, int nature, String mime, int timeout) throws Exception {
        String did = null;
        String reference = check(timeout);
        boolean finished = false;
        while(!finished) {
            // The deadline is tested on every pass, so it also ends a wait that no reply ever
            // answers.
            if(timeout > 0 && isExpired()) throw new Exception("timeout");
            switch(stage) {
                case ST_CONNECTED:
                    // Cleared so that a value left over from an earlier request is never returned.
                    documentId = null;
                    // The stage is set before sending, so a reply that arrives during the send
                    // sets the processed stage after it and is not overwritten.
                    stage = ST_WAITING;
                    sendData(messageNo, reference, length, is, nature, mime);
                    break;
                case ST_WAITING:
                    try { Thread.currentThread().sleep(100); }
                    catch(Exception ex) { }
                    break;
                case ST_PROCESSED_SUCCESS:
                    finished = true;
                    did = documentId;
                    break;
                case ST_PROCESSED_FAILURE:
                    finished = true;
                    throw new Exception("Unable to process");
            }
        }
        return did;
    }

    public int checkDocument(String dId) throws Exception {
        return checkDocument(dId, 0);
    }

    public int checkDocument(String dId, int timeout) throws Exception {
        if(functioning) throw new Exception("Processing...");
        functioning = true;
        try {
            int status = checkDocumentExist(dId, timeout);
            functioning = false;
            return status;
        }
        catch(Exception e) {
            functioning = false;
            throw e;
        }
    }

    private int checkDocumentExist(String dId, int timeout) throws Exception {
        int status = -1;
        String reference = check(timeout);
        boolean finished = false;
        while(!finished) {
            // Same loop as storeDocument, but it sends OP_CHECK and returns the server's int.
            if(timeout > 0 && isExpired()) throw new Exception("timeout");
            switch(stage) {
                case ST_CONNECTED:
                    documentStream = null;
                    documentLength = 0;
                    documentId = null;
                    // Reset so a success without a result value returns -1.
                    checkDocumentResult = -1;
                    stage = ST_WAITING;
                    checkData(messageNo, reference, dId);
                    break;
                case ST_WAITING:
                    try { Thread.currentThread().sleep(100); }
                    catch(Exception ex) { }
                    break;
                case ST_PROCESSED_SUCCESS:
                    finished = true;
                    status = checkDocumentResult;
                    break;
                case ST_PROCESSED_FAILURE:
                    finished = false;
                    throw new Exception("Unable to process");
            }
        }
        return status;
    }

    public DocumentHolder retrieve(String dId) throws Exception {
        return retrieve(dId, 0);
    }

    public DocumentHolder retrieve(String dId, int timeout) throws Exception {
        if(functioning) throw new Exception("Processing...");
        functioning = true;
        try {
            DocumentHolder holder = retrieveDocument(dId, timeout);
            functioning = false;
            return holder;
        }
        catch(Exception e) {
            functioning = false;
            throw e;
        }
    }

    private DocumentHolder retrieveDocument(String dId, int timeout) throws Exception {
        DocumentHolder holder = null;
        String reference = check(timeout);
        boolean finished = false;
        while(!finished) {
            if(timeout > 0 && isExpired()) throw new Exception("timeout");
            switch(stage) {
                case ST_CONNECTED:
                    documentStream = null;
                    documentLength = 0;
                    documentId = null;
                    documentNature = -1;
                    documentMime = "";
                    stage = ST_WAITING;
                    requestData(messageNo, reference, dId);
                    break;
                case ST_WAITING:
                    try { Thread.currentThread().sleep(100); }
                    catch(Exception ex) { }
                    break;
                case ST_PROCESSED_SUCCESS:
                    finished = true;
                    // The stream is the one the connection handed to the callback, and it is
                    // passed on unread to the caller.
                    holder = new DocumentHolder(documentLength, documentStream, documentNature, documentMime);
                    break;
                case ST_PROCESSED_FAILURE:
                    finished = true;
                    throw new Exception("Unable to process");
            }
        }
        return holder;
    }

    public boolean delete(String dId) throws Exception {
        return mark(dId, true, 0);
    }

    public boolean delete(String dId, int timeout) throws Exception {
        return mark(dId, true, timeout);
    }

    public boolean undelete(String dId) throws Exception {
        return mark(dId, false, 0);
    }

    public boolean undelete(String dId, int timeout) throws Exception {
        return mark(dId, false, timeout);
    }

    /**
     * Shared by delete and undelete; action true sends 1, false sends 0.
     */
    private boolean mark(String dId, boolean action, int timeout) throws Exception {
        if(functioning) throw new Exception("Processing...");
        functioning = true;
        try {
            boolean status = markDocument(dId, action, timeout);
            functioning = false;
            return status;
        }
        catch(Exception e) {
            functioning = false;
            throw e;
        }
    }

    private boolean markDocument(String dId, boolean action, int timeout) throws Exception {
        String reference = check(timeout);
        boolean finished = false;
        while(!finished) {
            if(timeout > 0 && isExpired()) throw new Exception("timeout");
            switch(stage) {
                case ST_CONNECTED:
                    documentStream = null;
                    documentLength = 0;
                    documentId = null;
                    stage = ST_WAITING;
                    markData(messageNo, reference, dId, action);
                    break;
                case ST_WAITING:
                    try { Thread.currentThread().sleep(100); }
                    catch(Exception ex) { }
                    break;
                case ST_PROCESSED_SUCCESS:
                    finished = true;
                    // A success reply returns true; a failure reply or a timeout throws.
                    return true;
                case ST_PROCESSED_FAILURE:
                    finished = false;
                    throw new Exception("Unable to process");
            }
        }
        return false;
    }

    /**
     * Only the connection for this instance's client name is taken; it also arms the stage for the
     * first request.
     */
    public void notify(String client, ProcessConnection connection) {
        if(!client.equals(clientName)) return ;
        this.connection = connection;
        stage = ST_CONNECTED;
    }

    /**
     * Reason messages for this client are ignored.
     */
    public void notify(String client, int reason, String msg) {
    }

    /**
     * Replies without a stream: int item 0 is the result code and int item 1 the operation. A GET
     * success is not handled here, because it arrives through the stream form.
     */
    public void notify(String client, int messageNo, MessageBuilder message) {
        // Replies for another client or an earlier request number are dropped, so the waiting loop
        // sees only its own answer.
        if(!client.equals(clientName) || messageNo != this.messageNo) return ;
        switch(message.getInt(0)) {
            case RS_SUCCESS:
                switch(message.getInt(1)) {
                    case OP_PUT:
                        // For a put, item 2 carries the new document id that storeDocument
                        // returns.
                        documentId = message.getItem(2);
                        stage = ST_PROCESSED_SUCCESS;
                        break;
                    case OP_MARK:
                        stage = ST_PROCESSED_SUCCESS;
                        break;
                    case OP_CHECK:
                        // Item 3 is the check result that checkDocument returns.
                        checkDocumentResult = message.getInt(3);
                        stage = ST_PROCESSED_SUCCESS;
                        break;
                }
                break;
            case RS_FAILURE:
                switch(message.getInt(1)) {
                    case OP_PUT:
                    case OP_GET:
                    case OP_CHECK:
                        stage = ST_PROCESSED_FAILURE;
                        break;
                    case OP_MARK:
                        stage = ST_PROCESSED_FAILURE;
                        break;
                }
                break;
        }
    }

    /**
     * Replies with a stream use another layout: long item 0 is the length, int items 1 and 2 are
     * the result and operation, item 4 the id, int item 5 the nature and item 6 the mime.
     */
    public void notify(String client, int messageNo, MessageBuilder message, DataInputStream dis) {
        if(!client.equals(clientName) || messageNo != this.messageNo) return ;
        switch(message.getInt(1)) {
            case RS_SUCCESS:
                switch(message.getInt(2)) {
                    case OP_GET:
                        documentLength = message.getLong(0);
                        documentId = message.getItem(4);
                        // The caller reads the document from this stream through the
                        // DocumentHolder.
                        documentStream = dis;
                        documentNature = message.getInt(5);
                        documentMime = message.getItem(6);
                        stage = ST_PROCESSED_SUCCESS;
                        break;
                }
                break;
            case RS_FAILURE:
                switch(message.getInt(2)) {
                    case OP_GET:
                        stage = ST_PROCESSED_FAILURE;
                        break;
                }
                break;
        }
    }
}
