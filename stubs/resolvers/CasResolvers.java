/*
 * Stand-in for the two online services that beldetia.naming.n2s.CASNumberConverter asks for the
 * structure of a CAS number: the NCI structure resolver (a plain-text SMILES answer) and PubChem's
 * E-utilities (an esearch XML answer with the compound's <Id>, then an esummary XML answer with its
 * CanonicalSmiles item). This machine cannot reach them, so a small HTTP server on the loopback
 * address answers those three requests, in the shapes the converter parses, from a table of CAS
 * numbers and SMILES (cas-table.txt beside this file); an unknown number gets the services' "not
 * found" answers. Not the services' code.
 *
 *     java -cp "target/classes:target/lib/*" resolvers.CasResolvers PORT [TABLE]
 *
 * and the program asks it when started with -Dbeldetia.casResolver=http://127.0.0.1:PORT.
 */
package resolvers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CasResolvers {
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";

    /** Starts the server on the port (0: any free one) with the table's numbers. */
    public static HttpServer start(int port, Path table) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // NCI: /chemical/structure/CAS/smiles
        server.createContext("/chemical/structure/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            // Only the third path segment is read, so every request gets SMILES, unlike the NCI
            // resolver, which answers in the representation the last segment names.
            int row = path.length > 3 ? find(rows, path[3], "nci") : -1;
            answer(exchange, row < 0 ? 404 : 200, row < 0 ? "Page not found (404)\n" : rows.get(row)[1] + "\n");
        });
        // PubChem: esearch.fcgi?db=pccompound&retmax=1&term=CAS; the row number stands for the compound id
        server.createContext("/entrez/eutils/esearch.fcgi", exchange -> {
            String term = parameter(exchange, "term");
            int row = find(rows, term, "pubchem");
            // The id given is the table row plus one, not a PubChem compound id as the real
            // service returns.
            String found = row < 0
                    ? "<Count>0</Count><IdList></IdList><ErrorList><PhraseNotFound>" + term + "</PhraseNotFound></ErrorList>"
                    : "<Count>1</Count><IdList>\n<Id>" + (row + 1) + "</Id>\n</IdList>";
            answer(exchange, 200, XML + "<eSearchResult>" + found + "</eSearchResult>\n");
        });
        // PubChem: esummary.fcgi?db=pccompound&retmode=XML&id=ID
        server.createContext("/entrez/eutils/esummary.fcgi", exchange -> {
            String id = parameter(exchange, "id");
            int row = id != null && id.matches("\\d+") ? Integer.parseInt(id) - 1 : -1;
            String summary = row < 0 || row >= rows.size() ? "<ERROR>Invalid uid " + id + "</ERROR>"
                    : "<DocSum>\n<Id>" + id + "</Id>\n<Item Name=\"CanonicalSmiles\" Type=\"String\">" + rows.get(row)[1]
                    + "</Item>\n</DocSum>";
            answer(exchange, 200, XML + "<eSummaryResult>" + summary + "</eSummaryResult>\n");
        });
        server.start();
        return server;
    }

    /** The row of the number, if the service knows it; -1 if not. */
    private static int find(List<String[]> rows, String casNumber, String service) {
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (row[0].equals(casNumber) && (row.length < 3 || row[2].equals(service))) {
                return i;
            }
        }
        return -1;
    }

    private static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Path table = Paths.get(args.length > 1 ? args[1] : "stubs/resolvers/cas-table.txt");
        HttpServer server = start(Integer.parseInt(args[0]), table);
        System.out.println("CAS resolver stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }
}
