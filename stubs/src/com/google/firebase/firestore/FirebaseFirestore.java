// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore, not served here):
// a small local document store over JSON files. The folder is the system property
// "firestore.dir" (default "stubs/data/firestore", relative to the working directory); the
// document a/b/c/d is the file a/b/c/d.json there, the collection a/b/c is the folder a/b/c.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FirebaseFirestore {
    public static final String DIR_PROPERTY = "firestore.dir";
    public static final String DEFAULT_DIR = "stubs/data/firestore";

    static final Gson GSON = new Gson();

    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null)
            instance = new FirebaseFirestore();
        return instance;
    }

    /** A document path has an even number of segments, e.g. "sgn/1/config/1". */
    public DocumentReference document(String documentPath) {
        String path = normalize(documentPath);
        if (segmentCount(path) % 2 != 0)
            throw new IllegalArgumentException("Not a document path (even segment count needed): " + documentPath);
        return new DocumentReference(this, path);
    }

    /** A collection path has an odd number of segments, e.g. "sgn/1/branding". */
    public CollectionReference collection(String collectionPath) {
        String path = normalize(collectionPath);
        if (segmentCount(path) % 2 != 1)
            throw new IllegalArgumentException("Not a collection path (odd segment count needed): " + collectionPath);
        return new CollectionReference(this, path);
    }

    // ---- the store ----

    File rootDir() {
        return new File(System.getProperty(DIR_PROPERTY, DEFAULT_DIR));
    }

    /** Reads one document; a missing file gives a snapshot whose exists() is false. */
    DocumentSnapshot read(String path) throws IOException {
        File file = new File(rootDir(), path + ".json");
        String id = lastSegment(path);
        if (!file.isFile())
            return new DocumentSnapshot(id, null);
        return new DocumentSnapshot(id, parse(file));
    }

    /** Reads every *.json file of a collection folder, sorted by name; a missing folder is empty. */
    QuerySnapshot readCollection(String path) throws IOException {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        File[] files = new File(rootDir(), path).listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (!file.isFile() || !name.endsWith(".json"))
                    continue;
                String id = name.substring(0, name.length() - ".json".length());
                documents.add(new QueryDocumentSnapshot(id, parse(file)));
            }
        }
        return new QuerySnapshot(documents);
    }

    private static JsonObject parse(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JsonElement element;
        try {
            element = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new IOException("Bad JSON in " + file + ": " + e.getMessage(), e);
        }
        if (!element.isJsonObject())
            throw new IOException("Not a JSON object: " + file);
        return element.getAsJsonObject();
    }

    /** Drops leading, trailing and doubled '/'. */
    static String normalize(String path) {
        if (path == null)
            throw new IllegalArgumentException("Path must not be null");
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty())
                continue;
            if (sb.length() > 0)
                sb.append('/');
            sb.append(segment);
        }
        if (sb.length() == 0)
            throw new IllegalArgumentException("Empty path: " + path);
        return sb.toString();
    }

    private static int segmentCount(String normalizedPath) {
        return normalizedPath.split("/").length;
    }

    static String lastSegment(String normalizedPath) {
        return normalizedPath.substring(normalizedPath.lastIndexOf('/') + 1);
    }
}
