// Stand-in for the app's backend and for the walking-directions service (not the real servers).
// A small HTTP proxy on this machine: the app's URLs stay as written and the JVM reaches this
// server through http.proxyHost/http.proxyPort and https.proxyHost/https.proxyPort. HTTPS
// (CONNECT) is answered over TLS with a certificate made at start by the JDK's keytool; a run
// trusts it with javax.net.ssl.trustStore (see trustStore()). Every answer is computed from the
// request, the clock and the data files in stubs/server/data.
//
// Run: java stubs/server/backend/BackendServer.java [port] [data folder] [trust store file]
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Clock;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class BackendServer implements AutoCloseable {
    static final String ROOT = "/backend-context-root/jersey/";
    static final String PASSWORD = "changeit";

    private final File dataDir;
    private final File trustStore;
    private final ServerSocket socket;
    private final SSLContext tls;
    private final Map<String, Map<String, Object>> cities = new LinkedHashMap<>();
    private final Set<String> raffleEmails = new HashSet<>();
    private final List<String> requests = new ArrayList<>();
    private volatile boolean running = true;
    private volatile Clock clock = Clock.systemUTC();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        File store = new File(args.length > 2 ? args[2] : "target/stub-server/truststore.p12");
        BackendServer server = start(port, data, store);
        System.out.println("Backend stand-in on 127.0.0.1:" + server.port() + ", trust store " + server.trustStore());
        Thread.currentThread().join();
    }

    /** Starts the server on port (0 = any free port) and writes its certificate into trustStore. */
    public static BackendServer start(int port, File dataDir, File trustStore) throws Exception {
        return new BackendServer(port, dataDir, trustStore);
    }

    private BackendServer(int port, File dataDir, File trustStore) throws Exception {
        this.dataDir = dataDir;
        this.trustStore = trustStore;
        for (File f : dataDir.listFiles()) {
            String name = f.getName();
            if (name.startsWith("city-") && name.endsWith(".json")) {
                cities.put(name.substring(5, name.length() - 5), asMap(Json.parse(read(f))));
            }
        }
        tls = makeTls(trustStore);
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "backend-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /** The clock that arrivals, vehicle positions and service hours follow (UTC time of day). */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /** Publishes a new version of the city's data: its "v" goes up by one, in the data and in the version answer. */
    public void publishNewVersion(String cityId) {
        Map<String, Object> data = asMap(cities.get(cityId).get("citydata"));
        data.put("v", String.valueOf(Long.parseLong(data.get("v").toString()) + 1));
    }

    private long nowSeconds() {
        return clock.millis() / 1000;
    }

    /** Whether the city's buses run at this moment: between the first and last departure of the day. */
    private static boolean inService(Map<String, Object> city, long nowSeconds) {
        long minute = Math.floorMod(nowSeconds / 60, 24 * 60);
        return minute >= firstDeparture(city) && minute < lastDeparture(city);
    }

    private static int firstDeparture(Map<String, Object> city) {
        return minutes(asList(city.get("serviceHours")).get(0).toString());
    }

    private static int lastDeparture(Map<String, Object> city) {
        return minutes(asList(city.get("serviceHours")).get(1).toString());
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public File trustStore() {
        return trustStore;
    }

    /** The requests served so far, as "METHOD url", for a run or a test to look at. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void close() throws IOException {
        running = false;
        socket.close();
    }

    private static SSLContext makeTls(File store) throws Exception {
        store.getParentFile().mkdirs();
        if (!store.exists()) {
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            // The certificate is self-signed and names only maps.googleapis.com, unlike Google's
            // own, which chains to a public root, so a client accepts it only with this trust
            // store set.
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=maps.googleapis.com", "-ext", "SAN=dns:maps.googleapis.com", "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "backend-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) e.printStackTrace();
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(15000);
            Request request = Request.read(c.getInputStream());
            if (request == null) return;
            if (request.method.equals("CONNECT")) {
                OutputStream out = c.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String host = request.target.split(":")[0];
                try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(c, host, c.getPort(), false)) {
                    secure.setUseClientMode(false);
                    Request inner = Request.read(secure.getInputStream());
                    // Only one request is read per tunnel and the answer closes the connection,
                    // where Google's servers keep a connection open for further requests.
                    if (inner != null) respond(inner, "https://" + host, secure.getOutputStream());
                }
            } else {
                respond(request, null, c.getOutputStream());
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void respond(Request request, String origin, OutputStream out) throws IOException {
        String url = origin != null && request.target.startsWith("/") ? origin + request.target : request.target;
        synchronized (this) {
            requests.add(request.method + " " + url);
        }
        int status = 200;
        String body;
        try {
            Object answer = answer(request.method, URI.create(url), request.body);
            if (answer instanceof Status) {
                status = ((Status) answer).code;
                answer = ((Status) answer).body;
            }
            body = Json.write(answer);
        } catch (NotFound e) {
            status = 404;
            body = "{\"error\":\"" + e.getMessage() + "\"}";
        } catch (RuntimeException e) {
            status = 500;
            body = "{\"error\":\"" + e + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    // ---- endpoints ----

    Object answer(String method, URI uri, String body) {
        Map<String, String> q = query(uri.getRawQuery());
        String path = uri.getPath();
        if ("maps.googleapis.com".equals(uri.getHost())) {
            if (path.equals("/maps/api/directions/json")) return directions(q);
            // Every other Maps path, such as geocoding, gets 404 here, though maps.googleapis.com
            // serves those paths.
            throw new NotFound(path);
        }
        if (!path.startsWith(ROOT)) throw new NotFound(path);
        String[] parts = path.substring(ROOT.length()).split("/");
        String lang = q.getOrDefault("lang", "en");
        switch (parts[0]) {
            case "configuracion":
                return Json.parse(read(new File(dataDir, "configuracion.json")));
            case "ciudades":
                return citiesNear(number(q.get("lat")), number(q.get("lon")));
            case "instalaciones":
                return new LinkedHashMap<>();
            case "paises": {
                List<Object> list = new ArrayList<>();
                for (Object p : asList(asMap(Json.parse(read(new File(dataDir, "paises.json")))).get("Paises"))) {
                    Map<String, Object> country = new LinkedHashMap<>(asMap(p));
                    country.put("Pais", text(country.get("Pais"), lang));
                    list.add(country);
                }
                return map("Paises", list);
            }
            case "usuarios":
                if (method.equals("POST") && parts.length > 1 && parts[1].equals("sorteos")) return raffle(body);
                throw new NotFound(path);
            default:
                Map<String, Object> city = cities.get(parts[0]);
                if (city == null) throw new NotFound(path);
                return cityAnswer(city, parts, q, lang);
        }
    }

    private Object cityAnswer(Map<String, Object> city, String[] parts, Map<String, String> q, String lang) {
        Map<String, Object> data = asMap(city.get("citydata"));
        String what = parts.length > 1 ? parts[1] : "";
        switch (what) {
            case "citydata":
                if (parts.length > 2 && parts[2].equals("version")) {
                    return map("v", data.get("v"));
                }
                return data;
            case "experiencias":
                if (q.containsKey("id")) {
                    Object detail = asMap(city.get("experienceDetails")).get(q.get("id"));
                    if (detail == null) throw new NotFound("experiencia " + q.get("id"));
                    return detail;
                }
                return city.get("experiences");
            case "lineas": {
                String line = parts[2];
                if (parts.length > 3 && parts[3].equals("variantes")) return trace(city, line);
                if (parts.length > 3 && parts[3].equals("horariosdepaso")) return timetable(city, line);
                if (parts.length > 3 && parts[3].equals("detalleproximaparada")) {
                    Map<String, Object> stop = nearestStop(lineStops(city, line), number(q.get("lat")), number(q.get("lon")));
                    return stopDetail(city, stop, lang);
                }
                throw new NotFound(String.join("/", parts));
            }
            case "puntosdeinteres":
                return stopDetail(city, stopById(city, parts[3]), lang);
            case "paradas":
                if (parts[2].equals("vehiculoscercanos")) return nearbyStopsOfLine(city, parts[3], number(q.get("lat")), number(q.get("lon")), lang);
                return arrivals(city, parts[2]);
            case "posicionvehiculos":
                return vehiclePositions(city);
            case "rutaspie": {
                List<Object> routes = new ArrayList<>();
                for (Object r : asList(city.get("walkingRoutes"))) {
                    Map<String, Object> route = new LinkedHashMap<>(asMap(r));
                    route.put("Nodo", text(route.get("Nodo"), lang));
                    route.put("Descripcion", text(route.get("Descripcion"), lang));
                    routes.add(route);
                }
                return map("Horarios", routes);
            }
            case "puntosventa": {
                double lat = number(q.get("lat")), lon = number(q.get("lon")), dist = number(q.get("dist"));
                List<Object> points = new ArrayList<>();
                for (Object p : asList(city.get("salesPoints"))) {
                    Map<String, Object> point = asMap(p);
                    if (metres(lat, lon, number(point.get("Lat")), number(point.get("Lon"))) <= dist) points.add(point);
                }
                return map("Puntos", points);
            }
            case "estadoparadas":
                return map("Notificaciones", city.get("notifications"));
            default:
                throw new NotFound(String.join("/", parts));
        }
    }

    private Object citiesNear(double lat, double lon) {
        List<Map<String, Object>> sorted = new ArrayList<>();
        for (Map<String, Object> city : cities.values()) sorted.add(city);
        sorted.sort((a, b) -> Double.compare(distanceTo(a, lat, lon), distanceTo(b, lat, lon)));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> city : sorted) {
            Map<String, Object> data = asMap(city.get("citydata"));
            list.add(map("id", data.get("id"), "url", data.get("url_base"), "nom", data.get("nom")));
        }
        return map("cities", list);
    }

    private static double distanceTo(Map<String, Object> city, double lat, double lon) {
        List<Object> at = asList(city.get("location"));
        return metres(lat, lon, number(at.get(0)), number(at.get(1)));
    }

    private Object raffle(String body) {
        Map<String, Object> entry = asMap(Json.parse(body == null || body.isEmpty() ? "{}" : body));
        for (String field : new String[]{"email", "nombre", "apellido1", "ciudad", "pais", "id_sorteo"}) {
            Object value = entry.get(field);
            if (value == null || value.toString().trim().isEmpty()) return new Status(400, map("estado", 600));
        }
        String key = entry.get("id_sorteo") + "|" + entry.get("email").toString().trim().toLowerCase(Locale.ROOT);
        synchronized (raffleEmails) {
            if (!raffleEmails.add(key)) return new Status(400, map("estado", 601));
        }
        return new LinkedHashMap<>();
    }

    private Object trace(Map<String, Object> city, String line) {
        List<Object> points = asList(asMap(city.get("traces")).get(line));
        if (points == null) return new LinkedHashMap<>();
        List<Object> out = new ArrayList<>();
        for (Object p : points) {
            List<Object> ll = asList(p);
            out.add(map("Lon", ll.get(1).toString(), "Lat", ll.get(0).toString()));
        }
        return map("Respuesta", map("Trazado", map("pos", out.size(), "Ruta", map("Punto", out))));
    }

    private List<Map<String, Object>> lineStops(Map<String, Object> city, String line) {
        List<Map<String, Object>> stops = new ArrayList<>();
        for (Object s : asList(asMap(city.get("citydata")).get("prdas"))) {
            Map<String, Object> stop = asMap(s);
            if (orderOn(stop, line) >= 0) stops.add(stop);
        }
        stops.sort((a, b) -> Integer.compare(orderOn(a, line), orderOn(b, line)));
        return stops;
    }

    /** The stop's place (0 = first) on the line, or -1 when the line does not serve it. */
    private static int orderOn(Map<String, Object> stop, String line) {
        for (Object key : asList(stop.get("pc"))) {
            List<Object> k = asList(key);
            if (k.get(0).equals(line)) return Integer.parseInt(k.get(1).toString()) - 1;
        }
        return -1;
    }

    private Map<String, Object> stopById(Map<String, Object> city, String id) {
        for (Object s : asList(asMap(city.get("citydata")).get("prdas"))) {
            if (asMap(s).get("id").equals(id)) return asMap(s);
        }
        throw new NotFound("parada " + id);
    }

    private static Map<String, Object> nearestStop(List<Map<String, Object>> stops, double lat, double lon) {
        Map<String, Object> best = null;
        for (Map<String, Object> s : stops) {
            if (best == null || metres(lat, lon, number(s.get("lat")), number(s.get("lon")))
                    < metres(lat, lon, number(best.get("lat")), number(best.get("lon")))) best = s;
        }
        if (best == null) throw new NotFound("no stops");
        return best;
    }

    /** The item's "txt" in the language asked for, else its first. */
    private static String localText(Map<String, Object> item, String lang) {
        Object chosen = null;
        for (Object t : asList(item.get("txt"))) {
            Map<String, Object> text = asMap(t);
            if (text.get("l").equals(lang) || chosen == null) chosen = asList(text.get("t")).get(0);
        }
        return String.valueOf(chosen);
    }

    private Object stopDetail(Map<String, Object> city, Map<String, Object> stop, String lang) {
        List<Object> pois = new ArrayList<>();
        Object list = asMap(city.get("stopPois")).get(stop.get("id"));
        if (list != null) {
            for (Object p : asList(list)) {
                Map<String, Object> poi = new LinkedHashMap<>(asMap(p));
                poi.put("Titulo", text(poi.get("Titulo"), lang));
                poi.put("Descripcion", text(poi.get("Descripcion"), lang));
                pois.add(poi);
            }
        }
        return map("Parada", map("Nombre", localText(stop, lang), "PComercial", stop.get("id")), "PuntosDeInteres", pois);
    }

    private Object timetable(Map<String, Object> city, String line) {
        int headway = (int) number(city.get("headwayMinutes"));
        int perStop = (int) number(city.get("minutesPerStop"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> stop : lineStops(city, line)) {
            List<Object> times = new ArrayList<>();
            for (int m = firstDeparture(city) + orderOn(stop, line) * perStop; m < lastDeparture(city); m += headway) {
                times.add(String.format(Locale.ROOT, "%02d:%02d", m / 60, m % 60));
            }
            out.add(map("Nodo", stop.get("id"), "Hora", times));
        }
        return map("Horarios", out);
    }

    /** Seconds until the next bus of the line reaches the stop at place order. */
    private static long secondsToArrival(Map<String, Object> city, int order, long nowSeconds) {
        long headway = (long) number(city.get("headwayMinutes")) * 60;
        long offset = (long) number(city.get("minutesPerStop")) * 60 * order;
        return Math.floorMod(offset - nowSeconds, headway);
    }

    /** The bus number: the line's place in the data times 100, plus its departure count. */
    private static long busNumber(Map<String, Object> city, String line, int order, long nowSeconds) {
        long headway = (long) number(city.get("headwayMinutes")) * 60;
        long arrival = nowSeconds + secondsToArrival(city, order, nowSeconds);
        long departure = arrival - (long) number(city.get("minutesPerStop")) * 60 * order;
        int lineIndex = new ArrayList<>(asMap(city.get("traces")).keySet()).indexOf(line) + 1;
        return lineIndex * 100L + Math.floorMod(departure / headway, 100);
    }

    private static String mmss(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private Object arrivals(Map<String, Object> city, String stopId) {
        long now = nowSeconds();
        Map<String, Object> stop = stopById(city, stopId);
        List<Object> vehicles = new ArrayList<>();
        for (Object key : inService(city, now) ? asList(stop.get("pc")) : List.of()) {
            String line = asList(key).get(0).toString();
            int order = orderOn(stop, line);
            long seconds = secondsToArrival(city, order, now);
            vehicles.add(map("NombreLinea", line, "Comercial", line, "Concesion", Integer.parseInt(line),
                    "IdVehiculo", busNumber(city, line, order, now), "Sync", asList(city.get("syncedLines")).contains(line) ? 1 : 0, "Tiempo", mmss(seconds)));
        }
        return map("Respuesta", map("Vehiculo", vehicles));
    }

    private Object nearbyStopsOfLine(Map<String, Object> city, String line, double lat, double lon, String lang) {
        long now = nowSeconds();
        List<Map<String, Object>> stops = lineStops(city, line);
        Map<String, Object> nearest = stops.isEmpty() ? null : nearestStop(stops, lat, lon);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> stop : stops) {
            int order = orderOn(stop, line);
            long seconds = secondsToArrival(city, order, now);
            // A stop named by a notice of state "0" (works) is out of service: no bus calls there.
            Map<String, Object> notice = outOfServiceNotice(city, stop.get("id"));
            List<Object> vehicles = new ArrayList<>();
            if (inService(city, now) && notice == null) vehicles.add(map("Concesion", Integer.parseInt(line), "IdVehiculo", busNumber(city, line, order, now), "Tiempo", mmss(seconds)));
            out.add(map("IDParada", Integer.parseInt(stop.get("id").toString()), "NombreParada", localText(stop, lang),
                    "PComercial", stop.get("id"), "Estado", notice == null ? null : localText(notice, lang), "Id_estado", notice == null ? 1 : 0,
                    "Bus", vehicles.isEmpty() || seconds >= 60 ? 0 : 1,
                    "ParadaCercana", stop == nearest ? 1 : 0, "Numero", Integer.parseInt(stop.get("id").toString()), "Vehiculo", vehicles));
        }
        return map("Respuesta", map("Parada", out));
    }

    private static Map<String, Object> outOfServiceNotice(Map<String, Object> city, Object stopId) {
        for (Object n : asList(city.get("notifications"))) {
            Map<String, Object> notice = asMap(n);
            if ("0".equals(notice.get("idEstado")) && stopId.equals(notice.get("stop"))) return notice;
        }
        return null;
    }

    private Object vehiclePositions(Map<String, Object> city) {
        long now = nowSeconds();
        long headway = (long) number(city.get("headwayMinutes")) * 60;
        long perStop = (long) number(city.get("minutesPerStop")) * 60;
        List<Object> out = new ArrayList<>();
        Map<String, Object> traces = asMap(city.get("traces"));
        for (Map.Entry<String, Object> entry : traces.entrySet()) {
            List<Object> trace = asList(entry.getValue());
            long trip = inService(city, now) ? perStop * (lineStops(city, entry.getKey()).size() - 1) : 0;
            for (long started = Math.floorMod(now, headway); started < trip; started += headway) {
                double[] at = along(trace, (double) started / trip);
                double[] before = along(trace, Math.max(0, (double) (started - 10) / trip));
                double angle = Math.toDegrees(Math.atan2(at[1] - before[1], at[0] - before[0]));
                out.add(map("Vehiculo", String.valueOf(busNumber(city, entry.getKey(), 0, now - started)), "Latitud", str(at[0]), "Longitud", str(at[1]),
                        "RLatitud", str(before[0]), "RLongitud", str(before[1]), "angulo", str(angle),
                        "Concesion", entry.getKey(), "Variante", "1"));
            }
        }
        // Vehicles the data parks somewhere (a depot, a detour) are reported where they stand.
        Object parked = city.get("parkedVehicles");
        if (parked != null) {
            for (Object v : asList(parked)) {
                Map<String, Object> at = asMap(v);
                out.add(map("Vehiculo", at.get("Vehiculo"), "Latitud", at.get("Latitud"), "Longitud", at.get("Longitud"),
                        "RLatitud", at.get("Latitud"), "RLongitud", at.get("Longitud"), "angulo", "0",
                        "Concesion", at.get("Concesion"), "Variante", "1"));
            }
        }
        return map("Vehiculos", out);
    }

    /** The point at fraction f (0..1) of the way along the trace, by point count. */
    private static double[] along(List<Object> trace, double f) {
        double pos = f * (trace.size() - 1);
        int i = Math.min((int) pos, trace.size() - 2);
        double t = pos - i;
        List<Object> a = asList(trace.get(i)), b = asList(trace.get(i + 1));
        return new double[]{number(a.get(0)) + (number(b.get(0)) - number(a.get(0))) * t,
                number(a.get(1)) + (number(b.get(1)) - number(a.get(1))) * t};
    }

    /**
     * Reads only origin, destination and language: key, mode and all other parameters are ignored
     * and the answer is always a walking route, while the Directions API needs a key and gives
     * driving directions when mode is absent.
     */
    private Object directions(Map<String, String> q) {
        // A missing origin or destination throws here and comes back as HTTP 500, where the
        // Directions API answers with status INVALID_REQUEST in its JSON.
        String[] from = q.get("origin").split(","), to = q.get("destination").split(",");
        // Both ends must be "lat,lng" numbers; an address or place ID fails to parse and gives
        // 500, whereas the real service geocodes them.
        double lat1 = Double.parseDouble(from[0]), lon1 = Double.parseDouble(from[1]);
        double lat2 = Double.parseDouble(to[0]), lon2 = Double.parseDouble(to[1]);
        // Distance is the straight great-circle line between the two ends, not a path along
        // streets as the real service computes.
        double metres = metres(lat1, lon1, lat2, lon2);
        String distance = metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000);
        // Time assumes 80 metres a minute, rounded, with 1 minute at least: 1000 m gives 12.5, so
        // "13 min"; the real service estimates it from the route itself.
        String duration = Math.max(1, Math.round(metres / 80)) + " min";
        // One step covers the whole walk, with an instruction only in Spanish or English, where
        // the real service gives a step per turn in many languages.
        Map<String, Object> step = map("distance", map("text", distance), "duration", map("text", duration),
                "html_instructions", ("es".equals(q.get("language")) ? "Camina hasta <b>" : "Walk to <b>") + q.get("destination") + "</b>",
                "polyline", map("points", encode(lat1, lon1, 0, 0) + encode(lat2, lon2, lat1, lon1)),
                "start_location", map("lat", lat1, "lng", lon1), "travel_mode", "WALKING");
        // Distance and duration carry only "text"; the real API also gives "value" in metres and
        // seconds, and legs with start and end addresses and locations.
        Map<String, Object> leg = map("distance", map("text", distance), "duration", map("text", duration), "steps", List.of(step));
        Map<String, Object> bounds = map("northeast", map("lat", Math.max(lat1, lat2), "lng", Math.max(lon1, lon2)),
                "southwest", map("lat", Math.min(lat1, lat2), "lng", Math.min(lon1, lon2)));
        return map("routes", List.of(map("bounds", bounds, "legs", List.of(leg))), "status", "OK");
    }

    // Encoded polyline format: each value * 1e5, zig-zag shifted, in 5-bit chunks plus 63.
    // A point after the first is written as the difference to the previous one.
    private static String encode(double lat, double lon, double prevLat, double prevLon) {
        return encodeValue(Math.round(lat * 1e5) - Math.round(prevLat * 1e5))
                + encodeValue(Math.round(lon * 1e5) - Math.round(prevLon * 1e5));
    }

    private static String encodeValue(long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        StringBuilder out = new StringBuilder();
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
        return out.toString();
    }

    // ---- helpers ----

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private static String str(double v) {
        return String.format(Locale.ROOT, "%.6f", v);
    }

    private static Object text(Object byLanguage, String lang) {
        if (!(byLanguage instanceof Map)) return byLanguage;
        Map<String, Object> texts = asMap(byLanguage);
        return texts.containsKey(lang) ? texts.get(lang) : texts.get("en");
    }

    private static double number(Object v) {
        if (v == null) throw new NotFound("missing number");
        return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString());
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> asList(Object o) {
        return (List<Object>) o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Status {
        final int code;
        final Object body;

        Status(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    private static final class NotFound extends RuntimeException {
        NotFound(String what) {
            super(what);
        }
    }

    private static final class Request {
        String method;
        String target;
        String body;

        static Request read(InputStream in) throws IOException {
            String line = readLine(in);
            if (line == null || line.isEmpty()) return null;
            String[] first = line.split(" ");
            Request r = new Request();
            r.method = first[0];
            r.target = first[1];
            int length = 0;
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(h.substring(colon + 1).trim());
                }
            }
            r.body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            return r;
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') line.write(c);
            }
            if (c == -1 && line.size() == 0) return null;
            return line.toString(StandardCharsets.UTF_8);
        }
    }

    /** Plain JSON reading and writing: objects as maps, arrays as lists, numbers as Double or Long. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.space();
            if (j.i != text.length()) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    space();
                    String key = string();
                    space();
                    i++; // ':'
                    m.put(key, value());
                    space();
                    if (s.charAt(i++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    space();
                    if (s.charAt(i++) == ']') return l;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            return n.contains(".") || n.contains("e") || n.contains("E") ? (Object) Double.parseDouble(n) : (Object) Long.parseLong(n);
        }

        private String string() {
            StringBuilder out = new StringBuilder();
            i++; // opening quote
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return out.toString();
                if (c != '\\') { out.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: out.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder out = new StringBuilder();
            write(v, out);
            return out.toString();
        }

        private static void write(Object v, StringBuilder out) {
            if (v == null) {
                out.append("null");
            } else if (v instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : asMap(v).entrySet()) {
                    if (!first) out.append(',');
                    first = false;
                    write(e.getKey(), out);
                    out.append(':');
                    write(e.getValue(), out);
                }
                out.append('}');
            } else if (v instanceof List) {
                out.append('[');
                boolean first = true;
                for (Object o : asList(v)) {
                    if (!first) out.append(',');
                    first = false;
                    write(o, out);
                }
                out.append(']');
            } else if (v instanceof String) {
                out.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
                out.append('"');
            } else {
                out.append(v.toString());
            }
        }
    }
}
