package com.norvivia.newlms.Objects.Socket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The live-class socket of the app's server: the server's host (the setting InternetReader uses), on the
 * port after its HTTP port. A message is one JSON line; the reply line reaches the listener, on the main
 * thread, as a LiveMessage. When the socket can't be reached the listener hears nothing.
 */
public class SocketConnection {
    private static SocketConnection instance;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static SocketConnection getInstance() {
        if (instance == null) instance = new SocketConnection();
        return instance;
    }

    public void sendMessage(ArrayList<SocketParams> params, OnActionCompleteListener listener) {
        String server = InternetReader.getServer(ManagedActivity.getInstance());
        EXECUTOR.execute(() -> {
            try (Socket socket = new Socket()) {
                JSONObject message = new JSONObject();
                for (SocketParams param : params) message.put(param.getKey(), param.getValue());
                URL url = new URL(server);
                int port = (url.getPort() < 0 ? url.getDefaultPort() : url.getPort()) + 1;
                socket.connect(new InetSocketAddress(url.getHost(), port), 15000);
                socket.setSoTimeout(15000);
                socket.getOutputStream().write((message + "\n").getBytes(StandardCharsets.UTF_8));
                String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                LiveMessage liveMessage = new LiveMessage(new JSONObject(reply == null ? "{}" : reply));
                new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(liveMessage));
            } catch (IOException | JSONException e) {
                Log.w("SocketConnection", "live socket: " + e);
            }
        });
    }
}
