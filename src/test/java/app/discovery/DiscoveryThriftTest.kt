/*
 * Exercises the discovery package's Thrift processors and client against handlers built by
 * handler, a dynamic Proxy that logs each call in calls and returns what the test's answer lambda
 * gives. One test runs a TSimpleServer on a loopback socket. The others write call messages into
 * the request buffer with the binary protocol, run a processor over it and read the replies back
 * from the reply buffer, checking message type, name and sequence id.
 */
package app.discovery

import java.lang.reflect.Proxy
import kotlin.concurrent.thread
import org.apache.thrift.TApplicationException
import org.apache.thrift.protocol.TBinaryProtocol
import org.apache.thrift.protocol.TField
import org.apache.thrift.protocol.TMap
import org.apache.thrift.protocol.TMessage
import org.apache.thrift.protocol.TStruct
import org.apache.thrift.protocol.TProtocolException
import org.apache.thrift.server.TServer
import org.apache.thrift.server.TSimpleServer
import org.apache.thrift.transport.TMemoryBuffer
import org.apache.thrift.transport.TServerSocket
import org.apache.thrift.transport.TSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class DiscoveryThriftTest {
    /**
     * Each entry is the method name followed by its argument list, for example getAppId[tv]; JUnit
     * builds a new instance per test, so it starts empty.
     */
    private val calls = mutableListOf<String>()

    /** The caller's handler: records each call with its arguments and answers through [answer]. */
    private inline fun <reified T> handler(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a ->
            val args = a ?: arrayOf()
            calls += m.name + args.toList()
            answer(m.name, args)
        } as T

    /**
     * The buffers grow past 64 bytes as needed, and reads consume bytes in the order written, so
     * messages written one after another are processed and read back in that order.
     */
    private val request = TMemoryBuffer(64)
    private val reply = TMemoryBuffer(64)
    private val out = TBinaryProtocol(request)
    private val replyIn = TBinaryProtocol(reply)

    /**
     * Writes a CALL (type 1) with sequence id 7 whose args struct holds field 1, a
     * string-to-string map (types 13, 11, 11), and field 2, a struct (type 12) carrying a
     * RegistrarListener.
     */
    private fun filterCall(name: String, filter: Map<String, String>) {
        out.writeMessageBegin(TMessage(name, 1, 7))
        out.writeStructBegin(TStruct("args"))
        out.writeFieldBegin(TField("filter", 13, 1))
        out.writeMapBegin(TMap(11, 11, filter.size))
        filter.forEach { (k, v) -> out.writeString(k); out.writeString(v) }
        out.writeMapEnd()
        out.writeFieldEnd()
        out.writeFieldBegin(TField("callback", 12, 2))
        RegistrarListener().write(out)
        out.writeFieldEnd()
        out.writeFieldStop()
        out.writeStructEnd()
        out.writeMessageEnd()
    }

    @Test
    fun clientCallsReachServiceProcessorOverSocket() {
        val service = handler<DiscoveryService2> { name, a ->
            when (name) {
                "getAppId" -> "app-of-" + a[0]
                "getDevicesAndAllExplorerRoutes" -> listOf(DeviceInfo(), DeviceInfo())
                "getDevice" -> throw TProtocolException("no device " + a[0])
                else -> null
            }
        }
        val serverSocket = TServerSocket(0)
        val server = TSimpleServer(TServer.Args(serverSocket).processor(ServiceProcessor<DiscoveryService2>(service)))
        // serve blocks until stop, so it runs on a daemon thread and the finally block stops it.
        thread(isDaemon = true) { server.serve() }
        val socket = TSocket("127.0.0.1", serverSocket.serverSocket.localPort).apply { open() }
        try {
            val client = DiscoveryServiceClient.ClientFactory().getClient(TBinaryProtocol(socket))
            assertEquals("app-of-tv", client.getAppId("tv"))
            assertEquals(2, client.getDevicesAndAllExplorerRoutes().size)
            client.searchAll(ServiceInfo(), listOf("mdns"), true)
            // Index 2 because the two earlier calls were logged first; the next line checks only
            // the text after the ServiceInfo argument.
            assertEquals("searchAll", calls[2].substringBefore('['))
            assertTrue(calls[2].endsWith(", [mdns], true]"))
            try {
                client.getDevice("u1")
                fail()
            } catch (e: TApplicationException) {
                // The TProtocolException thrown by the handler reaches the client as a
                // TApplicationException of type PROTOCOL_ERROR carrying the same message.
                assertEquals(TApplicationException.PROTOCOL_ERROR, e.type)
                assertEquals("no device u1", e.message)
            }
        } finally {
            socket.close()
            server.stop()
        }
    }

    @Test
    fun argsCallReachesDiscoveryProcessorAndUnknownNameIsRefused() {
        val service = handler<DiscoveryService> { _, _ -> DeviceServiceList() }
        out.writeMessageBegin(TMessage("getDeviceServicesBySid", 1, 5))
        GetDeviceServicesBySidArgs("sid-1").write(out)
        out.writeMessageEnd()
        out.writeMessageBegin(TMessage("noSuchCall", 1, 6))
        GetDeviceServicesBySidArgs("sid-2").write(out)
        out.writeMessageEnd()
        val processor = DiscoveryProcessor<DiscoveryService>(service)
        val inProt = TBinaryProtocol(request)
        // Both calls return true: the unknown name still gets an exception reply rather than
        // failing the process call.
        assertTrue(processor.process(inProt, TBinaryProtocol(reply)))
        assertTrue(processor.process(inProt, TBinaryProtocol(reply)))

        val msg = replyIn.readMessageBegin()
        // Type 2 is REPLY, and the name and sequence id 5 are echoed from the call.
        assertEquals(TMessage("getDeviceServicesBySid", 2, 5), msg)
        val result = GetDeviceServicesBySidResult().apply { read(replyIn) }
        assertNotNull(result.success)
        assertEquals(listOf("getDeviceServicesBySid[sid-1]"), calls)
        replyIn.readMessageEnd()
        // Type 3 is EXCEPTION, sent for the unknown name with its sequence id 6.
        assertEquals(TMessage("noSuchCall", 3, 6), replyIn.readMessageBegin())
        val x = TApplicationException.readFrom(replyIn)
        assertEquals(TApplicationException.UNKNOWN_METHOD, x.type)
        assertEquals("Invalid method name: 'noSuchCall'", x.message)
    }

    @Test
    fun filterCallsReachHandlerAndRefreshAnswersItsBoolean() {
        val filters = handler<ServiceFilterHandler> { name, _ -> if (name == "refresh") false else null }
        filterCall("addServiceFilter", mapOf("type" to "tv"))
        filterCall("removeServiceFilter", mapOf("type" to "radio"))
        filterCall("refresh", mapOf("type" to "tv"))
        val processor = ServiceFilterProcessor<ServiceFilterHandler>(filters)
        // One process call per message written above, three in all.
        repeat(3) { assertTrue(processor.process(TBinaryProtocol(request), TBinaryProtocol(reply))) }

        assertEquals(listOf("addServiceFilter", "removeServiceFilter", "refresh"), calls.map { it.substringBefore('[') })
        assertTrue(calls[1].startsWith("removeServiceFilter[{type=radio}, "))
        // add and remove are one-way: the only reply is refresh's, with success present though false
        assertEquals(TMessage("refresh", 2, 7), replyIn.readMessageBegin())
        replyIn.readStructBegin()
        // Type 2 here is BOOL, and id 0 is the result struct's success field.
        assertEquals(TField("success", 2, 0), replyIn.readFieldBegin())
        assertFalse(replyIn.readBool())
    }

    @Test
    fun undecodableArgsGetProtocolErrorReply() {
        val processor = DiscoveryProcessor<DiscoveryService>(handler<DiscoveryService> { _, _ -> null })
        out.writeMessageBegin(TMessage("getDeviceServicesBySid", 1, 9))
        out.writeStructBegin(TStruct("args"))
        out.writeFieldBegin(TField("sid", 11, 1))
        out.writeI32(-1) // string length below zero
        // The negative length makes decoding the args fail, so process returns false after writing
        // an exception reply.
        assertFalse(processor.process(TBinaryProtocol(request), TBinaryProtocol(reply)))

        assertEquals(TMessage("getDeviceServicesBySid", 3, 9), replyIn.readMessageBegin())
        assertEquals(TApplicationException.PROTOCOL_ERROR, TApplicationException.readFrom(replyIn).type)
        // The handler is never reached when the args cannot be read.
        assertTrue(calls.isEmpty())
    }
}
