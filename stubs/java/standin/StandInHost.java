/*
 * Stand-in host start: runs MyE911, a Windows and macOS program, on this Linux machine as if on
 * Windows (-Dstandin.os=windows, the default) or macOS (-Dstandin.os=mac). Used inside
 * stubs/host/run, which supplies the tray, the browser and the OS commands.
 */
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

import javax.swing.JLabel;

public class StandInHost {

    public static void main(String[] args) {
        prepare(System.getProperty("standin.os", "windows"));
        com.selladex.NetworkMonitorMain.main(args);
    }

    /**
     * Lets the JDK parts that read os.name once when they first load (AWT's fonts, socket
     * options, ProcessImpl, JNA's Platform) load under the real name, then sets os.name to the
     * stood-in OS. Call it before any of the program's classes load.
     */
    public static void prepare(String os) {
        new JLabel("MyE911").getPreferredSize();
        try {
            new ServerSocket(0).close();
            Class.forName("java.lang.ProcessImpl");
            Class.forName("com.sun.jna.Platform");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("os.name", "mac".equals(os) ? "Mac OS X" : "Windows 10");
    }
}
