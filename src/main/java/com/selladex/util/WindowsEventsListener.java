/*
 * Turns Windows session and power notifications into calls on NetworkMonitorMain's static stop and
 * start methods. The constructor runs listen, which registers a window class whose procedure is
 * this object, creates the window, subscribes it to session changes and then blocks in a message
 * loop. Every dispatched message comes back into callback on that same thread. Only lock, log-off
 * and suspend stop monitoring, and only unlock, log-on and the two resume kinds start it.
 */
package com.selladex.util;

import com.selladex.NetworkMonitorMain;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef.HMODULE;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.platform.win32.WinDef.LPARAM;
import com.sun.jna.platform.win32.WinDef.LRESULT;
import com.sun.jna.platform.win32.WinDef.WPARAM;
import com.sun.jna.platform.win32.WinUser;
import com.sun.jna.platform.win32.Wtsapi32;

/**
 * Pauses network monitoring when the Windows session locks or logs off or the system suspends,
 * and resumes it on unlock, log-on and resume. The constructor registers a hidden window for
 * session and power notifications and keeps dispatching its messages, so it is built on a thread
 * of its own.
 */
public class WindowsEventsListener implements WinUser.WindowProc {
    private static final SelladexLogger log = SelladexLogManager.getLogger(WindowsEventsListener.class);

    /**
     * Registration and window creation both use this name, so the two calls must agree on it.
     */
    private static final String WINDOW_CLASS = "MyE911EventsListener";
    private static final int WM_POWERBROADCAST = 0x0218;
    private static final int PBT_APMSUSPEND = 0x0004;
    private static final int PBT_APMRESUMESUSPEND = 0x0007;
    private static final int PBT_APMRESUMEAUTOMATIC = 0x0012;

    /**
     * Without Windows' libraries the listener cannot start; that is logged and the thread ends.
     */
    public WindowsEventsListener() {
        try {
            listen();
        } catch (Throwable t) {
            // Throwable rather than Exception is caught, because a missing native library shows up
            // as an Error, not as an exception.
            log.info("Could not start system event listener", t);
        }
    }

    private void listen() {
        // A null module name gives the handle of the running process, which the window class and
        // the window are tied to.
        HMODULE hInstance = Kernel32.INSTANCE.GetModuleHandle(null);
        WinUser.WNDCLASSEX windowClass = new WinUser.WNDCLASSEX();
        windowClass.hInstance = hInstance;
        windowClass.lpfnWndProc = this;
        windowClass.lpszClassName = WINDOW_CLASS;
        // This must run before CreateWindowEx, which looks the class up by this name.
        User32.INSTANCE.RegisterClassEx(windowClass);
        // A hidden top-level window, since message-only windows get no power broadcasts.
        HWND hWnd = User32.INSTANCE.CreateWindowEx(0, WINDOW_CLASS, WINDOW_CLASS, 0, 0, 0, 0, 0,
                null, null, hInstance, null);
        // Without this registration the window would get no WM_SESSION_CHANGE messages, so locks
        // and log-ons would go unseen.
        Wtsapi32.INSTANCE.WTSRegisterSessionNotification(hWnd, Wtsapi32.NOTIFY_FOR_THIS_SESSION);
        log.info("Listening for session and power events");

        WinUser.MSG msg = new WinUser.MSG();
        // GetMessage returns zero on WM_QUIT and a negative value on error, and either one ends
        // the loop; until then the constructing thread is held here.
        while (User32.INSTANCE.GetMessage(msg, null, 0, 0) > 0) {
            User32.INSTANCE.TranslateMessage(msg);
            User32.INSTANCE.DispatchMessage(msg);
        }
        // Unsubscribes first, while the window handle is still valid, and only then destroys the
        // window.
        Wtsapi32.INSTANCE.WTSUnRegisterSessionNotification(hWnd);
        User32.INSTANCE.DestroyWindow(hWnd);
    }

    @Override
    public LRESULT callback(HWND hwnd, int uMsg, WPARAM wParam, LPARAM lParam) {
        switch (uMsg) {
            case WinUser.WM_SESSION_CHANGE:
                switch (wParam.intValue()) {
                    case Wtsapi32.WTS_SESSION_LOCK:
                    case Wtsapi32.WTS_SESSION_LOGOFF:
                        stopMonitoring("session event " + wParam.intValue());
                        break;
                    case Wtsapi32.WTS_SESSION_UNLOCK:
                    case Wtsapi32.WTS_SESSION_LOGON:
                        startMonitoring("session event " + wParam.intValue());
                        break;
                    default:
                        break;
                }
                // Session changes are answered with zero whether or not the event was one that is
                // acted on.
                return new LRESULT(0);
            case WM_POWERBROADCAST:
                switch (wParam.intValue()) {
                    case PBT_APMSUSPEND:
                        stopMonitoring("power event " + wParam.intValue());
                        break;
                    case PBT_APMRESUMESUSPEND:
                    case PBT_APMRESUMEAUTOMATIC:
                        startMonitoring("power event " + wParam.intValue());
                        break;
                    default:
                        break;
                }
                // Every power broadcast is answered with one, handled or not.
                return new LRESULT(1);
            default:
                // Window creation and every other message get the system's default handling, which
                // the window needs to work.
                return User32.INSTANCE.DefWindowProc(hwnd, uMsg, wParam, lParam);
        }
    }

    private void stopMonitoring(String event) {
        log.info("Stopping monitoring: " + event);
        NetworkMonitorMain.stopMonitoring();
    }

    private void startMonitoring(String event) {
        log.info("Starting monitoring: " + event);
        NetworkMonitorMain.startMonitoring();
    }
}
