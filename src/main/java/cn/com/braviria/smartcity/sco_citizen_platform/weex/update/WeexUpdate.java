/*
 * Extracts, on a worker thread, the zip entries whose names begin with "dist" into a target
 * directory, dropping that first path segment, and reports back through an Android Handler. unzip
 * opens and checks the archive, creates the handler on the calling thread and starts the thread.
 * run then reads the x.y.z version from the archive's file name, filters and extracts the entries,
 * and posts a progress, success, error or cancellation message. A finish message always follows
 * that message. ZipHandler turns these messages into OnUpdateListening calls on the thread that
 * called unzip, and cancel only sets a flag that run checks before each entry.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.weex.update;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * Extracts the "dist" entries of a versioned weex package on a background thread.
 */
public class WeexUpdate extends Thread {
    /**
     * Set by cancel and checked by run before each entry, so an entry already being extracted
     * still completes.
     */
    private boolean cancelled = false;
    /**
     * extractPath, zipFile and zipHandler are assigned in unzip before the thread starts, and run
     * depends on all three being set.
     */
    private String extractPath;
    private ZipFile zipFile;
    private ZipHandler zipHandler;

    public void cancel(){
        // Repeated calls do nothing once the flag is set; run stops at its next entry check and
        // sends RESULT_CANCELLED.
        if (!this.cancelled && !this.isInterrupted()){
            this.cancelled = true;
            this.interrupt();
        }
    }

    @Override
    public void run() {
        try {
            File sourceFile = zipFile.getFile();
            String fileName = sourceFile.getName();
            List<FileHeader> fileHeaders = zipFile.getFileHeaders();
            List<FileHeader> headers = new ArrayList<>();
            // the package version is taken from a file name like "name-1.2.3.zip"
            Pattern pattern = Pattern.compile("[\\S\\s]+-(\\d+\\.\\d+\\.\\d+)\\.zip$");
            Matcher matcher = pattern.matcher(fileName);
            // A name without a "-x.y.z.zip" suffix, such as "bundle.zip", fails here and is
            // reported as RESULT_ERROR by the catch below.
            if (!matcher.find()){
                throw new ZipException("not found dist file.");
            }
            String version = matcher.group(1);
            for (FileHeader header : fileHeaders) {
                String name = header.getFileName();
                // This is a plain prefix test on the full entry path, so any entry name starting
                // with the characters "dist" is kept.
                if (!name.startsWith("dist"))continue;
                headers.add(header);
            }
            // With no matching entries totalCount is 0, the loop is skipped and the run still
            // reports success with the version.
            int totalCount = headers.size();
            int count = 1;
            int percent = 0,lastPercent = 0;
            for(FileHeader header : headers){
                if (cancelled){
                    Message msg = new Message();
                    msg.what = ZipHandler.RESULT_CANCELLED;
                    zipHandler.sendMessage(msg);
                    // Returning here still runs the finally block, so the listener receives
                    // onCancel and then onFinish.
                    return;
                }
                String fName = header.getFileName();
                // strip the leading "dist" directory from the extracted name
                int startIndex = fName.indexOf("/");
                // The substring keeps the slash, so "dist/js/app.js" becomes "/js/app.js", which
                // File resolves beneath extractPath; a name with no slash is used unchanged.
                String relativeName = startIndex != -1 ? fName.substring(fName.indexOf("/")) : fName;
                File targetPath = new File(extractPath);
                // Rejects names like "dist/../../x" whose canonical path lands outside
                // extractPath, which aborts the whole run with RESULT_ERROR.
                if (!isInside(targetPath, new File(targetPath, relativeName))){
                    throw new ZipException("entry is outside of the target directory: " + fName);
                }
                // Runs synchronously on this thread because unzip called setRunInThread(false);
                // the last argument writes the entry under relativeName instead of its stored
                // name.
                zipFile.extractFile(header,targetPath.getAbsolutePath(),null,relativeName);
                // Gives the share of entries done, truncated: with 3 entries it runs 33, 66, 100.
                // With 300 entries the first two give 0 and send nothing, since a message is
                // posted only when the percent rises.
                percent = (int)(1.0f * count/totalCount *100);
                if (percent > lastPercent){
                    Message msg = new Message();
                    msg.what = ZipHandler.RESULT_WORKING;
                    msg.arg1 = percent;
                    msg.obj = fName;
                    zipHandler.sendMessage(msg);
                }
                lastPercent = percent;
                ++count;
            }
            Message message = new Message();
            message.what = ZipHandler.RESULT_SUCCESS;
            message.obj = version;
            zipHandler.sendMessage(message);
        }catch(Exception e){
            Message message = new Message();
            message.what = ZipHandler.RESULT_ERROR;
            message.obj = e;
            zipHandler.sendMessage(message);
        }finally {
            Message message = new Message();
            message.what = ZipHandler.RESULT_FINISH;
            zipHandler.sendMessage(message);
        }
    }

    /**
     * Canonical paths resolve ".." segments; the appended separator stops "/data/out2" from
     * counting as inside "/data/out".
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    public void unzip(File file, String path, OnUpdateListening listening) throws ZipException{
        unzip(file,path,null,listening);
    }

    /**
     * Call this at most once per instance, because Thread.start throws IllegalThreadStateException
     * on a second call. Call it on a thread with a Looper, because the no-argument Handler
     * constructor binds ZipHandler to the calling thread's Looper.
     */
    public void unzip(File file,String path, String password, OnUpdateListening listening) throws ZipException{
        this.extractPath = path;
        this.zipFile = new ZipFile(file);
        this.zipFile.setFileNameCharset("UTF-8");
        // An invalid archive is reported by throwing to the caller, not through the listener, and
        // the thread is then never started.
        if (!this.zipFile.isValidZipFile()){
            throw new ZipException("zip file is not valid.");
        }
        File targetPath = new File(path);
        if (targetPath.isDirectory() && !targetPath.exists()){
            targetPath.mkdir();
        }
        // A password is applied only when the archive is encrypted and one was given.
        if (this.zipFile.isEncrypted() && password != null){
            this.zipFile.setPassword(password.toCharArray());
        }
        this.zipFile.setRunInThread(false);
        this.zipHandler = new ZipHandler(listening);
        this.start();
    }

    /**
     * Runs on the Looper of the thread that created it and maps each message code to one listener
     * call.
     */
    protected static class ZipHandler extends Handler {
        public static final int RESULT_SUCCESS = 0;
        public static final int RESULT_WORKING = 1;
        public static final int RESULT_ERROR = 2;
        public static final int RESULT_CANCELLED = 3;
        public static final int RESULT_FINISH = 4;
        private final OnUpdateListening listener;

        private ZipHandler(OnUpdateListening onUpdateListening){
            this.listener = onUpdateListening;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no listener, every message is dropped.
            if (this.listener == null) return;
            try {
                switch (msg.what) {
                    case RESULT_SUCCESS:
                        String version = msg.obj != null ? String.valueOf(msg.obj) : null;
                        this.listener.onSucceed(version);
                        return;
                    case RESULT_WORKING:
                        String filename = null;
                        int progress = msg.arg1;
                        if (msg.obj instanceof String) {
                            filename = String.valueOf(msg.obj);
                            this.listener.onProgress(progress, filename);
                            return;
                        }
                        this.listener.onProgress(progress, null);
                        return;
                    case RESULT_ERROR:
                        Exception e = null;
                        if (msg.obj instanceof Exception) {
                            e = (Exception) msg.obj;
                            this.listener.onFailed(e);
                            return;
                        }
                        this.listener.onFailed(null);
                        return;
                    case RESULT_CANCELLED:
                        this.listener.onCancel();
                        return;
                    case RESULT_FINISH:
                        this.listener.onFinish();
                        break;
                }
            }catch (Exception e){
                this.listener.onFailed(e);
            }
        }
    }

}
