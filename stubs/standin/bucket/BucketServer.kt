// Stand-in for the upload bucket, a server that can't be had here: an HTTP server on a loopback
// port that stores each object PUT to /<name> as the file <name> in [directory], where a test or a
// run reads it back. The test or run starts it and points the setting artemis.bucket.url at [url].
package standin.bucket

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class BucketServer(val directory: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            if (exchange.requestMethod == "PUT") {
                val file = File(directory, File(exchange.requestURI.path).name)
                exchange.requestBody.use { body -> file.outputStream().use { body.copyTo(it) } }
                exchange.sendResponseHeaders(200, -1)
            } else {
                exchange.sendResponseHeaders(405, -1)
            }
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
