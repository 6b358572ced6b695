/*
 * Runs commands by starting one sh process, or su for root, and writing each command as a line to
 * its standard input, so all commands share one shell session and its state, such as the working
 * directory. Output already available after each command, and the rest after exit, is gathered
 * with the commands into one text for Logger.debug. The result is true when no exception occurs;
 * it does not reflect the commands' exit codes.
 */
package library.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 命令运行工具类.
 * 运行过程中的输出已经通过Logger输出
 * 
 */
public class Shell {

    /**
     * 执行命令(非ROOT)
     * 
     * @param cmds 命令列表
     * @return 命令运行是否正确，并不完全靠谱，但能反映大多数情况下命令是否运行正确
     */
    public static boolean cmd(String... cmds) {
        return cmd(false, cmds);
    }

    /**
     * 执行 命令，运行结束后自动关闭io流
     * @param isRoot 是否需要root权限执行
     * @param cmds 命令列表
     * @return 命令运行是否正确，并不完全靠谱，但能反映大多数情况下命令是否运行正确
     */
    public static boolean cmd(boolean isRoot, String... cmds) {
        Process process = null;
        DataOutputStream dos = null;
        DataInputStream error = null;
        DataInputStream normal = null;
        StringBuilder info = new StringBuilder();
        boolean result = false;
        try {
            if (isRoot) {
                String su = "su";
                // Prefers /system/xbin/su when that file exists; otherwise "su" is resolved
                // through the PATH.
                File file = new File("/system/xbin/su");
                if (file != null && file.exists()) {
                    su = file.getAbsolutePath();
                }
                // redirectErrorStream merges stderr into the input stream, so the error stream
                // stays empty and all output is read from normal.
                process = new ProcessBuilder(su).redirectErrorStream(true).start();
            } else {
                process = new ProcessBuilder("sh").redirectErrorStream(true).start();
            }
            dos = new DataOutputStream(process.getOutputStream());
            error = new DataInputStream(process.getErrorStream());
            normal = new DataInputStream(process.getInputStream());
            for (String cmd : cmds) {
                // The prompt-like prefix marks each command in the log, setting it apart from its
                // output.
                info.append((isRoot ? "#sudo > " : "$sh > ") + cmd + "\n");
                // Each command needs its trailing newline, and flush sends it to the shell at
                // once.
                dos.writeBytes(cmd + "\n");
                dos.flush();
                
                try {
                    if (normal != null) {
                        // available() reads only what is already buffered, without blocking.
                        // Output produced later is logged after a later command or at the end.
                        byte[] out = new byte[normal.available()];
                        int outLen = normal.read(out);
                        if (outLen > 0) {
                            info.append("\n" + new String(out));
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    if (error != null) {
                        byte[] err = new byte[error.available()];
                        int errLen = error.read(err);
                        if (errLen > 0) {
                            info.append("\n" + new String(err));
                        }
                    }
                } catch (Exception e) {
                }
            }
            // exit ends the shell so that waitFor returns. The rest of its output (errors joined
            // to it) is read to the end first, so a full pipe never blocks the shell.
            dos.writeBytes("exit\n");  
            dos.flush();
            byte[] rest = new byte[4096];
            for (int len; (len = normal.read(rest)) != -1; ) {
                info.append(new String(rest, 0, len));
            }
            // Waits for the shell to exit after its output has ended; the exit status is not
            // checked.
            process.waitFor();
            Logger.debug(info.toString());
            result = true;
        } catch (Exception e) {
            Logger.debug(e);
        } finally {
            if (normal != null) {
                try {
                    normal.close();
                } catch (IOException e) {
                }
            }
            
            if (error != null) {
                try {
                    error.close();
                } catch (IOException e) {
                }
            }
            
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                }
            }
            
            // destroy runs in every case, ending the process if an exception left it running.
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

}
