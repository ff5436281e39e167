/*
 * Part of the chat backend stand-in (see BackendServer): uploads, and the image and media routes
 * that serve what was uploaded.
 */
package backendstub;

class FileRoutes {
    static void register(final BackendServer s) {
        // multipart "file" -> the bare stored name, "pending/<id>.<ext>".
        s.route("api/upload_file", r -> {
            r.me();
            byte[] content = r.files.get("file");
            if (content == null) {
                throw new BackendServer.ApiError("Missing file");
            }
            String original = r.fileNames.get("file");
            String ext = original.contains(".") ? original.substring(original.lastIndexOf('.') + 1).toLowerCase() : "jpeg";
            String name = "pending/" + s.nextId() + "." + ext;
            s.files.put(name, content);
            return new BackendServer.RawBody(name);
        });
        BackendServer.Route serveFile = r -> {
            byte[] content = s.files.get(r.pathArg);
            if (content == null) {
                throw new BackendServer.ApiError("File not found: " + r.pathArg);
            }
            return content;
        };
        s.route("api/image", serveFile);
        s.route("media", serveFile);
    }
}
