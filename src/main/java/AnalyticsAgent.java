/*
 * Collects session reports for a MIDP application, stores them in a single record-store record,
 * and uploads them over HTTP POST together with details about the device. startSession begins or
 * resumes a session on the shared singleton and starts a worker thread (run), which loads or
 * creates the stored state and posts the pending reports. flush ends the session, appends its
 * binary report to pendingReports and saves the record. Fields are shared between the caller's
 * thread and the worker thread, and most access is guarded by synchronizing on the instance. ready
 * marks that the state has been loaded and pendingReports exists. Uploaded reports are dropped
 * only when the server answers HTTP 200, and that reply also switches later uploads to the shorter
 * device description.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AnalyticsAgent implements Runnable
{
    /**
     * Destination of every upload in postPayload.
     */
    private static String endpointUrl = "http://data.flurry.com/aar.do";

    /**
     * Single shared instance: every public entry point works on it, so all session state lives in
     * its fields.
     */
    private static final AnalyticsAgent instance = new AnalyticsAgent();

    private static Hashtable ids = new Hashtable();

    /**
     * Five minutes (300000 ms). A restart within this time of a recorded flush resumes the old
     * session instead of starting a new one.
     */
    private static long sessionTimeoutMillis = 5 * 60 * 1000;

    private static long lastSendTime = 0;

    /**
     * Allows resolveDeviceId to try the Bluetooth address when no IMEI property is found.
     */
    private static boolean bluetoothEnabled = true;

    private boolean started = false;

    /**
     * Set once the state is either loaded from the record store or created fresh. flush reads it
     * outside the lock, hence volatile.
     */
    private volatile boolean ready = false;

    /**
     * Keeps two worker threads from building and posting payloads at the same time.
     */
    private volatile boolean running = false;

    private String apiKey;

    private String appVersion;

    private long lastSessionStart;

    private String deviceId;

    /**
     * False until the first HTTP 200 reply. While false, buildSystemInfo sends the full device
     * inventory; afterwards it sends only two properties. The value is persisted in the record.
     */
    private boolean restrictedMode;

    /**
     * Start time of the first session, persisted so it survives restarts.
     */
    private long installTimestamp;

    /**
     * Serialized session reports waiting to be uploaded, oldest first. It is null until run has
     * loaded or created the state.
     */
    private Vector pendingReports;

    /**
     * Snapshot of the reports included in the payload being posted, so that only those are removed
     * after a successful reply.
     */
    private Vector sentReports;

    private long sessionStart;

    private long sessionLength;

    private String currentEvent;

    private int eventCount;

    /**
     * Event name mapped to an int array whose element 0 is the count. Serialized by recordSession.
     */
    private Hashtable eventCounts = new Hashtable();

    private Vector storedEvents = new Vector();

    private boolean firstSession = true;

    /**
     * Each entry is an Object array of timestamp (Long), id, message and class name, in that
     * order.
     */
    private Vector errors = new Vector();

    private AnalyticsAgent()
    {
    }

    public static void startSession(MIDlet midlet, String apiKey)
    {
        // Missing arguments are the only failure reported to the caller; anything thrown later is
        // swallowed.
        if (midlet == null || apiKey == null || apiKey.length() == 0)
        {
            throw new IllegalArgumentException("MIDlet and api key are required");
        }
        try
        {
            instance.beginSession(midlet, apiKey);
        }
        catch (Throwable ignored)
        {
        }
    }

    public static void flush()
    {
        try
        {
            AnalyticsAgent agent = instance;
            boolean shouldFlush = false;
            synchronized (agent)
            {
                if (agent.started)
                {
                    shouldFlush = true;
                    // Clearing started under the lock means two concurrent flushes record the
                    // session at most once. The pause time is kept only when the session is
                    // recorded below, as a resume drops that report.
                    agent.started = false;
                    agent.lastSessionStart = agent.ready ? System.currentTimeMillis() : 0;
                }
            }
            // Recording is skipped when the state was never loaded, because pendingReports may
            // still be null. The session is then lost, and lastSessionStart stays 0.
            if (shouldFlush && agent.ready)
            {
                agent.recordSession();
                agent.saveRecord();
            }
            return;
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Runs only when no session is active, so repeated starts without a flush do nothing. The
     * version string is read once per process.
     */
    private synchronized void beginSession(MIDlet midlet, String apiKey)
    {
        if (!started)
        {
            started = true;
            this.apiKey = apiKey;
            if (appVersion == null)
            {
                String appVer = midlet.getAppProperty("MIDlet-Version");
                this.appVersion = (appVer != null) ? appVer : "Unknown";
            }
            long currentTime = System.currentTimeMillis();
            // A start within the timeout after a flush resumes the flushed session; a first start,
            // or one after an unrecorded flush, finds lastSessionStart at 0 and starts a new one.
            if (currentTime - lastSessionStart > sessionTimeoutMillis)
            {
                sessionStart = currentTime;
                sessionLength = -1;
                currentEvent = "";
                eventCounts.clear();
                storedEvents.removeAllElements();
                firstSession = true;
                eventCount = 0;
                errors.removeAllElements();
                new Thread(this).start();
            }
            else
            {
                // Resuming drops the report that flush appended for this session. The next flush
                // records the session again with its full length, so the session is counted once.
                pendingReports.removeElementAt(pendingReports.size() - 1);
            }
        }
    }

    /**
     * Lookup order is IMEI-style system properties, then the Bluetooth address, then IMSI. Each
     * value must be at least 8 characters long. The result is prefixed with its source: for
     * example, IMEI property "123456789012" gives "IMEI123456789012".
     */
    private static String resolveDeviceId()
    {
        Enumeration idsIterator = splitList(
                "IMEI,phone.imei,com.nokia.IMEI,com.nokia.mid.imei,com.sonyericsson.imei,com.motorola.IMEI,com.samsung.imei,com.siemens.imei,");
        String currentId;
        while (idsIterator.hasMoreElements())
        {
            String testId = (String) idsIterator.nextElement();
            if ((currentId = System.getProperty(testId)) != null)
            {
                if (currentId.length() >= 8)
                {
                    return "IMEI" + currentId;
                }
            }
        }
        // The class check comes before touching LocalDevice, so devices without the Bluetooth API
        // fall through instead of failing.
        if (bluetoothEnabled && isClassAvailable("javax.bluetooth.LocalDevice"))
        {
            try
            {
                if ((currentId = LocalDevice.getLocalDevice().getBluetoothAddress()) != null)
                {
                    if (currentId.length() >= 8)
                    {
                        // This one exact address is rejected, and the lookup falls through to
                        // IMSI.
                        if (!currentId.equals("012345678900"))
                        {
                            return "BT" + currentId;
                        }
                    }
                }
            }
            catch (Exception ignored1)
            {
            }
            catch (Throwable ignored1)
            {
            }
        }
        if ((currentId = System.getProperty("IMSI")) != null)
        {
            if (currentId.length() >= 8)
            {
                return "IMSI" + currentId;
            }
        }
        // Fallback that is not tied to the hardware: the current time in hexadecimal, e.g. 255 ms
        // gives "ID" plus "ff". The value is persisted through installTimestamp's record, so it
        // stays stable after the first save.
        return "ID" + Long.toString(System.currentTimeMillis(), 16);
    }

    /**
     * Appends a name followed by its value, and only when the property exists and is non-empty, so
     * the vector always holds whole pairs.
     */
    private static void addSystemProperty(Vector collector, String propertyId)
    {
        String value;
        if ((value = System.getProperty(propertyId)) != null)
        {
            if (value.length() > 0)
            {
                collector.addElement(propertyId);
                collector.addElement(value);
            }
        }
    }

    /**
     * Returns a flat vector of alternating names and values.
     */
    private Vector buildSystemInfo()
    {
        Vector info = new Vector();
        if (restrictedMode)
        {
            addSystemProperty(info, "device.model");
            addSystemProperty(info, "microedition.platform");
        }
        else
        {
            // The full inventory covers memory, free record-store space, every listed property
            // that has a value, and a true/false flag for every listed class, whether or not it is
            // present.
            info.addElement("runtime.total.memory");
            info.addElement(Long.toString(Runtime.getRuntime().totalMemory()));
            info.addElement("storage.available");
            info.addElement(Integer.toString(getStorageAvailable()));
            for (Enumeration propertiesIt = splitList(
                    "audio.encodings,bluetooth.api.version,CellID,CHAPI-Version,com.nokia.mid.cellid,com.nokia.mid.countrycode,com.nokia.mid.networkid,com.nokia.network.access,com.sonyericsson.net.cellid,com.sonyericsson.net.lac,com.sonyericsson.net.mcc,commports.maxbaudrate,default.timezone,device.model,device.software.version,fileconn.dir.memorycard,fileconn.dir.memorycard.name,fileconn.dir.photos,fileconn.dir.photos.name,fileconn.dir.private,fileconn.dir.tones,fileconn.dir.tones.name,fileconn.dir.videos,fileconn.dir.videos.name,IMEI,IMSI,microedition.chapi.version,microedition.commports,microedition.configuration,microedition.encoding,microedition.global.version,microedition.hostname,microedition.io.file.FileConnection.version,microedition.jtwi.version,microedition.locale,microedition.location.version,microedition.m3g.version,microedition.media.version,microedition.pim.version,microedition.platform,microedition.profiles,microedition.sip.version,microedition.smartcardslots,microedition.timezone,MSISDN,phone.cid,streamable.contents,supports.audio.capture,supports.mixing,supports.recording,supports.video.capture,video.encodings,video.snapshot.encodings,wireless.messaging.sms.smsc,wireless.messaging.mms.mmsc,"); propertiesIt
                    .hasMoreElements(); )
            {
                addSystemProperty(info, (String) propertiesIt.nextElement());
            }
            for (Enumeration classesIt = splitList(
                    "javax.bluetooth.LocalDevice,javax.microedition.content.ContentHandler,javax.microedition.global.ResourceManager,javax.microedition.io.SocketConnection,javax.microedition.io.file.FileConnection,javax.microedition.location.Location,javax.microedition.media.control.VideoControl,javax.microedition.media.control.RecordControl,javax.microedition.payment.TransactionModule,javax.microedition.pim.PIM,javax.microedition.sip.SipConnection,javax.microedition.sip.SipServerConnection,javax.obex.Operation,javax.wireless.messaging.MessageConnection,javax.wireless.messaging.TextMessage,javax.wireless.messaging.MultipartMessage,"); classesIt
                    .hasMoreElements(); )
            {
                String testClass = (String) classesIt.nextElement();
                info.addElement(testClass);
                info.addElement(isClassAvailable(testClass) ? "true" : "false");
            }
        }
        return info;
    }

    /**
     * Any failure while loading the class, not only ClassNotFoundException, counts as the class
     * being unavailable.
     */
    private static boolean isClassAvailable(String testClass)
    {
        try
        {
            Class.forName(testClass);
            return true;
        }
        catch (ClassNotFoundException ignored)
        {
        }
        catch (Error e)
        {
        }
        catch (Exception e)
        {
        }
        catch (Throwable ctx)
        {
        }
        return false;
    }

    /**
     * Writes a header, key, version, device id, install time and session start, then the
     * system-info pairs, then every pending report as raw bytes. The reports carry no length
     * prefix of their own, so they are read back only by their internal layout.
     */
    private synchronized byte[] buildPayload() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(baos);
        output.writeShort(5);
        output.writeShort(5);
        output.writeShort(8);
        output.writeLong(System.currentTimeMillis());
        output.writeUTF(apiKey);
        output.writeUTF(appVersion);
        output.writeUTF(deviceId);
        output.writeLong(installTimestamp);
        output.writeLong(sessionStart);
        Vector systemInfo = buildSystemInfo();
        // The info vector holds pairs, so a size of 6 writes a count of 3, followed by all 6
        // strings.
        output.writeShort(systemInfo.size() / 2);
        for (Enumeration infoIt = systemInfo.elements(); infoIt.hasMoreElements();)
        {
            output.writeUTF((String) infoIt.nextElement());
        }
        int reportCount = pendingReports.size();
        output.writeShort(reportCount);
        // Captured while holding the lock, so reports that recordSession appends during the
        // network call are not mistaken for sent ones.
        sentReports = new Vector(reportCount);
        for (Enumeration reportsIt = pendingReports.elements(); reportsIt.hasMoreElements();)
        {
            byte[] payload = (byte[]) reportsIt.nextElement();
            output.write(payload);
            sentReports.addElement(payload);
        }
        return baos.toByteArray();
    }

    /**
     * Returns true only for HTTP 200. Any other code leaves every report pending for the next run.
     * IOExceptions propagate after the connection is closed.
     */
    private boolean postPayload(byte[] data) throws IOException
    {
        boolean allSent = false;
        HttpConnection connection = (HttpConnection) Connector.open(endpointUrl, Connector.WRITE, true);
        try
        {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Content-Length", Integer.toString(data.length));
            connection.setRequestProperty("Connection", "close");
            OutputStream postStream = connection.openOutputStream();
            postStream.write(data);
            postStream.flush();
            postStream.close();
            int httpResponse = connection.getResponseCode();
            // The lock is taken again only after the network round trip, so flush is not blocked
            // while the request is in flight.
            synchronized (this)
            {
                if (httpResponse == HttpConnection.HTTP_OK)
                {
                    // After the first accepted upload, later payloads carry only device.model and
                    // microedition.platform.
                    restrictedMode = true;
                    for (Enumeration sentIt = sentReports.elements(); sentIt.hasMoreElements();)
                    {
                        // Removal is by identity of the byte arrays sent, so newer reports
                        // survive.
                        pendingReports.removeElement(sentIt.nextElement());
                    }
                    allSent = true;
                }
                sentReports = null;
            }
        }
        finally
        {
            connection.close();
        }
        return allSent;
    }

    /**
     * Reads the part of the record after the marker. The state is accepted, and ready set, only
     * for record version 2 or higher and a stored key equal to the current apiKey. Otherwise ready
     * stays false, and run creates a fresh state.
     */
    private synchronized void loadState(DataInputStream input) throws IOException
    {
        int version = input.readUnsignedShort();
        if (version >= 2)
        {
            String recordKey = input.readUTF();
            if (recordKey.equals(apiKey))
            {
                deviceId = input.readUTF();
                restrictedMode = input.readBoolean();
                installTimestamp = input.readLong();
                pendingReports = new Vector();
                int reportLength;
                // A length of 0 ends the list; buildRecord always writes this terminator.
                while ((reportLength = input.readUnsignedShort()) != 0)
                {
                    byte[] report = new byte[reportLength];
                    input.readFully(report);
                    // buildRecord stores newest first, so inserting at index 0 restores the
                    // oldest-first order. For example, stored C,B,A becomes [C], then [B,C], then
                    // [A,B,C].
                    pendingReports.insertElementAt(report, 0);
                }
                ready = true;
            }
        }
    }

    /**
     * Produces at most 16384 bytes: marker, version 2, key, device id, mode flag, install time,
     * then length-prefixed reports and a zero terminator. Reports that do not fit are left out of
     * the saved record.
     */
    private synchronized byte[] buildRecord() throws IOException
    {
        int MAX_RECORD = 16 * 1024;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(MAX_RECORD);
        DataOutputStream recordOutput = new DataOutputStream(baos);
        // run checks this marker before handing the rest to loadState.
        recordOutput.writeShort(46586);
        recordOutput.writeShort(2);
        recordOutput.writeUTF(apiKey);
        recordOutput.writeUTF(deviceId);
        recordOutput.writeBoolean(restrictedMode);
        recordOutput.writeLong(installTimestamp);
        // Newest reports first; stop at the first one that no longer fits
        for (int i = pendingReports.size() - 1; i >= 0; i--)
        {
            byte[] report = (byte[]) pendingReports.elementAt(i);
            // Each entry costs 2 bytes of length prefix plus the report. For example, with 100
            // bytes already written, a 16280-byte report gives 16382, which is not greater than
            // 16382, so it fits and the total reaches exactly 16384 with the terminator.
            int recordSize = report.length + 2;
            // The check keeps room for the 2-byte terminator written below, so the record never
            // ends up longer than 16384 bytes.
            if (recordSize + baos.size() > MAX_RECORD - 2)
            {
                break;
            }
            recordOutput.writeShort(recordSize - 2);
            recordOutput.write(report);
        }
        recordOutput.writeShort(0);
        return baos.toByteArray();
    }

    /**
     * Always stores a record of exactly 16384 bytes, zero-padded after the terminator, in record
     * id 1, which run reads back.
     */
    private void saveRecord() throws IOException, RecordStoreException
    {
        int MAX_RECORD = 16 * 1024;
        byte[] rawRecord = buildRecord();
        byte[] record = new byte[MAX_RECORD];
        System.arraycopy(rawRecord, 0, record, 0, rawRecord.length);
        RecordStore rs = RecordStore.openRecordStore("flurry.sdk.agent", true);
        try
        {
            // The first save adds record 1; every later save overwrites it in place.
            if (rs.getNumRecords() == 0)
            {
                rs.addRecord(record, 0, record.length);
            }
            else
            {
                rs.setRecord(1, record, 0, record.length);
            }
        }
        finally
        {
            rs.closeRecordStore();
        }
    }

    /**
     * Returns 0 when the record store cannot be opened.
     */
    private static int getStorageAvailable()
    {
        int size = 0;
        try
        {
            RecordStore rs = RecordStore.openRecordStore("flurry.sdk.agent", true);
            size = rs.getSizeAvailable();
            rs.closeRecordStore();
        }
        catch (RecordStoreException ignored2)
        {
        }
        return size;
    }

    /**
     * Serializes the current session and appends it to pendingReports. The caller must ensure
     * ready is true, since pendingReports is used without a null check.
     */
    private synchronized void recordSession() throws IOException
    {
        // The length is measured at flush time from the session start. A resumed session keeps its
        // original start, so its length includes the paused time.
        sessionLength = System.currentTimeMillis() - sessionStart;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF(appVersion);
        dos.writeLong(sessionStart);
        dos.writeLong(sessionLength);
        dos.writeUTF(currentEvent);
        dos.writeBoolean(false);
        dos.writeShort(eventCounts.size());
        for (Enumeration eventsIter = eventCounts.keys(); eventsIter.hasMoreElements();)
        {
            String eventName = (String) eventsIter.nextElement();
            // Only the count in element 0 is written for each event.
            int[] record = (int[]) eventCounts.get(eventName);
            int eventCount = record[0];
            dos.writeUTF(eventName);
            dos.writeInt(eventCount);
        }
        // Stored events are written as raw bytes after their count, with no per-entry length.
        dos.writeShort(storedEvents.size());
        for (Enumeration storedIter = storedEvents.elements(); storedIter.hasMoreElements();)
        {
            byte[] storedEvent = (byte[]) storedIter.nextElement();
            dos.write(storedEvent);
        }
        dos.writeBoolean(firstSession);
        dos.writeInt(0);
        dos.writeShort(errors.size());
        for (Enumeration errorsIter = errors.elements(); errorsIter.hasMoreElements();)
        {
            // The casts rely on the four-element layout described at the errors field; another
            // layout throws ClassCastException, which callers swallow.
            Object[] error = (Object[]) errorsIter.nextElement();
            long errorTimestamp = ((Long) error[0]).longValue();
            String errorId = (String) error[1];
            String errorMessage = (String) error[2];
            String errorClass = (String) error[3];
            dos.writeLong(errorTimestamp);
            dos.writeUTF(errorId);
            dos.writeUTF(errorMessage);
            dos.writeUTF(errorClass);
        }
        // Appended at the end, so the report of the latest flush is always the last element, which
        // beginSession removes when it resumes.
        pendingReports.addElement(baos.toByteArray());
    }

    /**
     * Worker thread started by each new session. It loads or creates the state, then posts pending
     * reports once. Every failure is swallowed, so a failed upload just leaves the reports for a
     * later session.
     */
    public final void run()
    {
        boolean readyForSend = false;
        try
        {
            if (!ready)
            {
                try
                {
                    byte[] existingRecord = null;
                    RecordStore rs = RecordStore.openRecordStore("flurry.sdk.agent", true);
                    if (rs.getNumRecords() > 0)
                    {
                        existingRecord = rs.getRecord(1);
                    }
                    rs.closeRecordStore();
                    if (existingRecord != null)
                    {
                        DataInputStream recordInput = new DataInputStream(new ByteArrayInputStream(existingRecord));
                        // A record without the marker is treated as foreign, and the whole store
                        // is deleted.
                        if (recordInput.readUnsignedShort() == 46586)
                        {
                            loadState(recordInput);
                        }
                        else
                        {
                            RecordStore.deleteRecordStore("flurry.sdk.agent");
                        }
                    }
                }
                catch (Throwable ignored1)
                {
                }
                // Reached when there is no record, the marker or version did not match, the key
                // differs, or reading failed. Fresh state uses this session's start as the install
                // time.
                if (!ready)
                {
                    synchronized (this)
                    {
                        restrictedMode = false;
                        installTimestamp = sessionStart;
                        deviceId = resolveDeviceId();
                        pendingReports = new Vector();
                        ready = true;
                    }
                }
            }
            // Only one worker thread posts at a time; a second one returns without sending.
            synchronized (this)
            {
                if (!running)
                {
                    running = true;
                    readyForSend = true;
                }
            }
            if (readyForSend)
            {
                long extraTime = 0;
                if (extraTime > 0)
                {
                    Thread.sleep(extraTime);
                }
                byte[] payload = buildPayload();
                // The record is saved only after a successful upload, so the removal of sent
                // reports and the restricted mode flag are persisted together.
                if (postPayload(payload))
                {
                    saveRecord();
                }
            }
        }
        catch (Throwable ignored1)
        {
        }
        // Only the thread that claimed running releases it, even when the upload failed.
        if (readyForSend)
        {
            running = false;
        }
    }

    // Splits a list in which every entry is terminated by a comma
    private static Enumeration splitList(String delimList)
    {
        int i = 0;
        int j;
        Vector list = new Vector();
        // Text after the last comma is dropped, so "a,b" gives only "a", while "a,b," gives "a"
        // and "b".
        while ((j = delimList.indexOf(',', i)) >= 0)
        {
            list.addElement(delimList.substring(i, j));
            i = j + 1;
        }
        return list.elements();
    }
}
