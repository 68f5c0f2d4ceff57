// Stand-in for the app's own API server (not available): the log-upload path.
package standin.server.logs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.ApiException;
import standin.server.ApiRequest;
import standin.server.ApiServer;
import standin.server.Area;
import standin.server.Route;

/**
 * /upload/uploadLogFile: a multipart POST whose part logFile is a log file (search log or click
 * statistics); the file is kept under the name it came with, which the reply's body repeats.
 */
public class LogUploadArea implements Area {

    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    /** The names of the files uploaded so far, in order. */
    public synchronized List<String> fileNames() {
        return new ArrayList<String>(files.keySet());
    }

    /** The content of an uploaded file, or null. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    @Override
    public void register(ApiServer server) {
        server.route("/upload/uploadLogFile", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                ApiRequest.UploadedFile file = request.file("logFile");
                if (file == null || file.fileName == null || file.fileName.isEmpty()) {
                    throw new ApiException(1, "logFile is required");
                }
                synchronized (LogUploadArea.this) {
                    files.put(file.fileName, file.bytes);
                }
                return file.fileName;
            }
        });
    }
}
