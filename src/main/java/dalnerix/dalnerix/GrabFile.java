/*
 * Runs a blocking HTTP GET against the address held in the static server_url. Section pages read
 * the same field, and tests repoint it before anything reads it. Each call starts its own worker
 * thread and waits for that thread's result.
 */
package dalnerix.dalnerix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Fetches values and pages from the app's server.
 */
public class GrabFile {

    /**
     * The app's server: the one address that requests and section pages go to. Runs and tests
     * point it at the server on this machine.
     */
    public static String server_url = "http://localhost:8080/";

    /**
     * Returns the body of an HTTP GET of api on the app's server. The request runs on a worker
     * thread, since Android refuses network work on the main thread, and the caller waits for it.
     */
    static String Requset_Statistcs(final String api) throws IOException {
        // The callable runs on the worker thread, so anything it throws reaches the caller wrapped
        // in an ExecutionException from get().
        FutureTask<String> request = new FutureTask<>(() -> {
            // api is appended unchanged, so the caller passes a path with its query already
            // encoded, for example the part of a built page URL after server_url.
            HttpURLConnection connection = (HttpURLConnection) new URL(server_url + api).openConnection();
            // getInputStream throws an IOException when the server answers with an error status,
            // so such answers never come back as a body.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                StringBuilder body = new StringBuilder();
                // readLine strips line breaks, so the lines of the body come back joined into one
                // line.
                for (String line; (line = reader.readLine()) != null; ) {
                    body.append(line);
                }
                return body.toString();
            } finally {
                connection.disconnect();
            }
        });
        // Each call starts a new thread; there is no pool.
        new Thread(request).start();
        try {
            // Blocks the calling thread until the worker finishes.
            return request.get();
        } catch (ExecutionException e) {
            // An IOException from the worker is rethrown unchanged so callers see the real
            // failure; any other cause is wrapped.
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
        } catch (InterruptedException e) {
            // Turns an interruption into an IOException subtype so the method throws nothing but
            // IOException.
            throw new InterruptedIOException();
        }
    }
}
