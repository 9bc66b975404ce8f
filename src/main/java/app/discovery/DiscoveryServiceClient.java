/*
 * Implements DiscoveryService2 as a synchronous Thrift client in which every method runs the same
 * exchange on the shared protocols. It bumps seqid, writes a CALL message named after the method
 * with an Args struct, flushes, then blocks reading the reply header. An EXCEPTION reply is read
 * into a TApplicationException and thrown, and a reply whose seqid differs is rejected as
 * BAD_SEQUENCE_ID. Otherwise the matching Result struct is read, and value-returning methods hand
 * back its field or fail with MISSING_RESULT. Every throwable leaves through rethrow, so checked
 * Thrift exceptions reach callers even where no throws clause names them.
 */
package app.discovery;

import java.util.List;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;

/**
 * Calls share one seqid counter and one pair of protocols, and each call reads the next reply as
 * its own. An instance must therefore carry only one call at a time: two threads interleaving
 * would read each other's replies.
 */
public class DiscoveryServiceClient extends TServiceClient implements DiscoveryService2 {
    /**
     * Kept in addition to the copies the TServiceClient constructor stores; every method here
     * reads replies from iprot and writes requests to oprot.
     */
    protected TProtocol iprot;
    protected TProtocol oprot;
    /**
     * Starts at 0 and is pre-incremented before each request, so the first call goes out as 1 and
     * the nth as n, and the reply must echo the same value. Being an int it wraps to negative
     * after Integer.MAX_VALUE calls, which still matches because the same wrapped value is both
     * sent and compared.
     */
    protected int seqid;

    /**
     * Lets Thrift helpers build clients from protocols; the one-argument form uses the same
     * protocol for both directions, as over a single duplex transport.
     */
    public static class ClientFactory implements TServiceClientFactory<DiscoveryServiceClient> {
        @Override
        public DiscoveryServiceClient getClient(TProtocol prot) {
            return new DiscoveryServiceClient(prot, prot);
        }

        @Override
        public DiscoveryServiceClient getClient(TProtocol iprot, TProtocol oprot) {
            return new DiscoveryServiceClient(iprot, oprot);
        }
    }

    /**
     * Both protocols must sit on a connected transport before any call, since each method writes
     * and flushes at once with no setup step of its own.
     */
    public DiscoveryServiceClient(TProtocol iprot, TProtocol oprot) {
        super(iprot, oprot);
        this.iprot = iprot;
        this.oprot = oprot;
    }

    /**
     * Sends the listener as the only argument. The reply carries no value, but its Result struct
     * is still read so the reply is consumed in full and the next call starts on a fresh message.
     */
    @Override
    public void deregisterCallback(RegistrarListener registrar) {
        try {
            // The seqid is incremented here, before writing, so the value checked against the
            // reply below is the one this request carried.
            this.oprot.writeMessageBegin(new TMessage("deregisterCallback", TMessageType.CALL, ++this.seqid));
            new DeregisterCallbackArgs(registrar).write(this.oprot);
            this.oprot.writeMessageEnd();
            // Flushing pushes the buffered request out; without it the read that follows could
            // wait on a reply to a request never sent.
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                // readMessageEnd runs before throwing so the exception reply is fully consumed and
                // the stream stays aligned for the next call.
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                // Example: after three calls seqid is 3, so a reply stamped 2 belongs to an
                // earlier request and is refused here rather than read as this call's result.
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterCallback failed: out of sequence response");
            } else {
                DeregisterCallbackResult result = new DeregisterCallbackResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Sends the service description, the explorer type names and the clear flag together in one
     * SearchAllArgs. Nothing is returned, so success means only that neither an exception reply
     * nor a sequence mismatch came back.
     */
    @Override
    public void searchAll(ServiceInfo serviceInfo, List<String> explorerTypes, boolean clear) {
        try {
            this.oprot.writeMessageBegin(new TMessage("searchAll", TMessageType.CALL, ++this.seqid));
            new SearchAllArgs(serviceInfo, explorerTypes, clear).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "searchAll failed: out of sequence response");
            } else {
                SearchAllResult result = new SearchAllResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns the device list from the result's success field. An empty list is returned as is;
     * only an absent field, left null by the read, turns into a MISSING_RESULT exception.
     */
    @Override
    public List<DeviceInfo> getKnownDevices(DiscoveryFilter filter) {
        try {
            this.oprot.writeMessageBegin(new TMessage("getKnownDevices", TMessageType.CALL, ++this.seqid));
            new GetKnownDevicesArgs(filter).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getKnownDevices failed: out of sequence response");
            } else {
                GetKnownDevicesResult result = new GetKnownDevicesResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
                // A reply without field 0 leaves success null, which is how a missing result is
                // told apart from an empty one.
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getKnownDevices failed: unknown result");
            }
        } catch (Throwable throwable) {
            // rethrow always throws, so this throw is never reached at run time; it only tells the
            // compiler that no path ends without a return value.
            throw rethrow(throwable);
        }
    }

    /**
     * Tests for a matching seqid first and a mismatch last, the reverse of most methods here, but
     * the three outcomes are the same: exception reply, decoded result, or BAD_SEQUENCE_ID.
     */
    @Override
    public List<ServiceInfo> getFilteredServices(DiscoveryFilter discoveryFilter) {
        try {
            this.oprot.writeMessageBegin(new TMessage("getFilteredServices", TMessageType.CALL, ++this.seqid));
            new GetFilteredServicesArgs(discoveryFilter).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid) {
                GetFilteredServicesResult result = new GetFilteredServicesResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getFilteredServices failed: unknown result");
            } else {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getFilteredServices failed: out of sequence response");
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Writes an args struct with no fields and takes the answer from the result's devices field
     * rather than from a field named success.
     */
    @Override
    public List<DeviceInfo> getDevicesAndAllExplorerRoutes() {
        try {
            this.oprot.writeMessageBegin(new TMessage("getDevicesAndAllExplorerRoutes", TMessageType.CALL, ++this.seqid));
            new GetDevicesAndAllExplorerRoutesArgs().write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid) {
                GetDevicesAndAllExplorerRoutesResult result = new GetDevicesAndAllExplorerRoutesResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
                if (result.devices != null) {
                    return result.devices;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDevicesAndAllExplorerRoutes failed: unknown result");
            } else {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDevicesAndAllExplorerRoutes failed: out of sequence response");
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Sends only the service description. Like the other void calls it returns once the empty
     * reply is read, and any failure surfaces as a thrown exception.
     */
    @Override
    public void deregisterService(ServiceInfo serviceInfo) {
        try {
            this.oprot.writeMessageBegin(new TMessage("deregisterService", TMessageType.CALL, ++this.seqid));
            new DeregisterServiceArgs(serviceInfo).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterService failed: out of sequence response");
            } else {
                DeregisterServiceResult result = new DeregisterServiceResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Pairs the service description with the explorer type names in one args struct and returns
     * once the reply has been read.
     */
    @Override
    public void registerDataExporter(ServiceInfo serviceInfo, List<String> explorerTypes) {
        try {
            this.oprot.writeMessageBegin(new TMessage("registerDataExporter", TMessageType.CALL, ++this.seqid));
            new RegisterDataExporterArgs(serviceInfo, explorerTypes).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerDataExporter failed: out of sequence response");
            } else {
                RegisterDataExporterResult result = new RegisterDataExporterResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Needs no arguments, so the args struct written is empty; the list comes back in the success
     * field, and null there means MISSING_RESULT.
     */
    @Override
    public List<ServiceInfo> getLocalRegisteredServices() {
        try {
            this.oprot.writeMessageBegin(new TMessage("getLocalRegisteredServices", TMessageType.CALL, ++this.seqid));
            new GetLocalRegisteredServicesArgs().write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getLocalRegisteredServices failed: out of sequence response");
            } else {
                GetLocalRegisteredServicesResult result = new GetLocalRegisteredServicesResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getLocalRegisteredServices failed: unknown result");
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Looks up by the given id string and returns the ConnectionInfo decoded from the reply.
     */
    @Override
    public ConnectionInfo getConnectionInfo(String id) {
        try {
            this.oprot.writeMessageBegin(new TMessage("getConnectionInfo", TMessageType.CALL, ++this.seqid));
            new GetConnectionInfoArgs(id).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getConnectionInfo failed: out of sequence response");
            } else {
                GetConnectionInfoResult result = new GetConnectionInfoResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getConnectionInfo failed: unknown result");
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns the per-device service lists exactly as read from the reply, with no merging or
     * filtering on this side.
     */
    @Override
    public List<DeviceServiceList> getAllServices() {
        try {
            this.oprot.writeMessageBegin(new TMessage("getAllServices", TMessageType.CALL, ++this.seqid));
            new GetAllServicesArgs().write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getAllServices failed: out of sequence response");
            } else {
                GetAllServicesResult result = new GetAllServicesResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAllServices failed: unknown result");
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * All five values travel in one RegisterCallbackArgs. port and weight are ints and priority is
     * a short, so a priority must fit in -32768 to 32767 before the call.
     */
    @Override
    public RegistrarListener registerCallback(String name, String type, int port, short priority, int weight) {
        try {
            this.oprot.writeMessageBegin(new TMessage("registerCallback", TMessageType.CALL, ++this.seqid));
            new RegisterCallbackArgs(name, type, port, priority, weight).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerCallback failed: out of sequence response");
            } else {
                RegisterCallbackResult result = new RegisterCallbackResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerCallback failed: unknown result");
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Sends the given listener in RemoveRegistrarListenerArgs. The message name differs from
     * deregisterCallback's even though both take a listener, so the two reach different remote
     * operations.
     */
    @Override
    public void removeRegistrarListener(RegistrarListener callback) {
        try {
            this.oprot.writeMessageBegin(new TMessage("removeRegistrarListener", TMessageType.CALL, ++this.seqid));
            new RemoveRegistrarListenerArgs(callback).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "removeRegistrarListener failed: out of sequence response");
            } else {
                RemoveRegistrarListenerResult result = new RemoveRegistrarListenerResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Carries no arguments and no result; the call consists only of the request it sends and the
     * empty reply it consumes.
     */
    @Override
    public void clearDiscoveredCache() {
        try {
            this.oprot.writeMessageBegin(new TMessage("clearDiscoveredCache", TMessageType.CALL, ++this.seqid));
            new ClearDiscoveredCacheArgs().write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "clearDiscoveredCache failed: out of sequence response");
            } else {
                ClearDiscoveredCacheResult result = new ClearDiscoveredCacheResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Sends the explorer type names whose search is to stop. The interface declares TException
     * here, and such exceptions leave through rethrow unchanged.
     */
    @Override
    public void cancelSearch(List<String> explorerTypes) {
        try {
            this.oprot.writeMessageBegin(new TMessage("cancelSearch", TMessageType.CALL, ++this.seqid));
            new CancelSearchArgs(explorerTypes).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "cancelSearch failed: out of sequence response");
            } else {
                CancelSearchResult result = new CancelSearchResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns the explorer type names read from the reply, the same kind of strings that search,
     * searchAll, cancelSearch and the registration calls take.
     */
    @Override
    public List<String> getAvailableExplorers() {
        try {
            this.oprot.writeMessageBegin(new TMessage("getAvailableExplorers", TMessageType.CALL, ++this.seqid));
            new GetAvailableExplorersArgs().write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getAvailableExplorers failed: out of sequence response");
            } else {
                GetAvailableExplorersResult result = new GetAvailableExplorersResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAvailableExplorers failed: unknown result");
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Unlike searchAll it sends no clear flag, only the service description and the explorer type
     * names.
     */
    @Override
    public void search(ServiceInfo serviceInfo, List<String> explorerTypes) {
        try {
            this.oprot.writeMessageBegin(new TMessage("search", TMessageType.CALL, ++this.seqid));
            new SearchArgs(serviceInfo, explorerTypes).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "search failed: out of sequence response");
            } else {
                SearchResult result = new SearchResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns the ServiceInfo decoded from the reply, not the argument passed in. A reply lacking
     * it raises MISSING_RESULT even though the request was already sent.
     */
    @Override
    public ServiceInfo registerService(ServiceInfo serviceInfo, List<String> explorerTypes) {
        try {
            this.oprot.writeMessageBegin(new TMessage("registerService", TMessageType.CALL, ++this.seqid));
            new RegisterServiceArgs(serviceInfo, explorerTypes).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerService failed: out of sequence response");
            } else {
                RegisterServiceResult result = new RegisterServiceResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerService failed: unknown result");
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Sends the whole device list in one request. The reply carries nothing, because
     * VerifyConnectivityResult skips every field up to STOP.
     */
    @Override
    public void verifyConnectivity(List<DeviceInfo> devices) {
        try {
            this.oprot.writeMessageBegin(new TMessage("verifyConnectivity", TMessageType.CALL, ++this.seqid));
            new VerifyConnectivityArgs(devices).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "verifyConnectivity failed: out of sequence response");
            } else {
                VerifyConnectivityResult result = new VerifyConnectivityResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Fetches one device by uuid. GetDeviceResult leaves success null when field 0 is missing or
     * is not a struct, and this method then throws MISSING_RESULT.
     */
    @Override
    public DeviceInfo getDevice(String uuid) {
        try {
            this.oprot.writeMessageBegin(new TMessage("getDevice", TMessageType.CALL, ++this.seqid));
            new GetDeviceArgs(uuid).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDevice failed: out of sequence response");
            } else {
                GetDeviceResult result = new GetDeviceResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDevice failed: unknown result");
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Passes a full DeviceInfo rather than an id and returns the service list from the success
     * field.
     */
    @Override
    public List<ServiceInfo> getServicesByDevice(DeviceInfo device) {
        try {
            this.oprot.writeMessageBegin(new TMessage("getServicesByDevice", TMessageType.CALL, ++this.seqid));
            new GetServicesByDeviceArgs(device).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getServicesByDevice failed: out of sequence response");
            } else {
                GetServicesByDeviceResult result = new GetServicesByDeviceResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getServicesByDevice failed: unknown result");
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Counterpart of removeRegistrarListener: it sends the listener and then waits only for the
     * empty reply.
     */
    @Override
    public void addRegistrarListener(RegistrarListener registrar) {
        try {
            this.oprot.writeMessageBegin(new TMessage("addRegistrarListener", TMessageType.CALL, ++this.seqid));
            new AddRegistrarListenerArgs(registrar).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "addRegistrarListener failed: out of sequence response");
            } else {
                AddRegistrarListenerResult result = new AddRegistrarListenerResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Same exchange as getConnectionInfo, but sent under the message name getConnectionInfo2 with
     * its own args and result types.
     */
    @Override
    public ConnectionInfo getConnectionInfo2(String connId) {
        try {
            this.oprot.writeMessageBegin(new TMessage("getConnectionInfo2", TMessageType.CALL, ++this.seqid));
            new GetConnectionInfo2Args(connId).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getConnectionInfo2 failed: out of sequence response");
            } else {
                GetConnectionInfo2Result result = new GetConnectionInfo2Result();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getConnectionInfo2 failed: unknown result");
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Reads the answer from the result's appId field instead of success; only a null field raises
     * MISSING_RESULT.
     */
    @Override
    public String getAppId(String i_id) {
        try {
            this.oprot.writeMessageBegin(new TMessage("getAppId", TMessageType.CALL, ++this.seqid));
            new GetAppIdArgs(i_id).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getAppId failed: out of sequence response");
            } else {
                GetAppIdResult result = new GetAppIdResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
                if (result.appId != null) {
                    return result.appId;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAppId failed: unknown result");
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Sends the consumer uuid and returns after reading the empty reply.
     */
    @Override
    public void whisperlinkConsumerInit(String consumerUuid) {
        try {
            this.oprot.writeMessageBegin(new TMessage("whisperlinkConsumerInit", TMessageType.CALL, ++this.seqid));
            new WhisperlinkConsumerInitArgs(consumerUuid).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "whisperlinkConsumerInit failed: out of sequence response");
            } else {
                WhisperlinkConsumerInitResult result = new WhisperlinkConsumerInitResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Takes only the service description, unlike registerDataExporter, which also sends explorer
     * type names.
     */
    @Override
    public void deregisterDataExporter(ServiceInfo serviceInfo) {
        try {
            this.oprot.writeMessageBegin(new TMessage("deregisterDataExporter", TMessageType.CALL, ++this.seqid));
            new DeregisterDataExporterArgs(serviceInfo).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterDataExporter failed: out of sequence response");
            } else {
                DeregisterDataExporterResult result = new DeregisterDataExporterResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Sends the flag, the interval in milliseconds and the explorer type names in one
     * SetDiscoverableArgs. No values are checked here, so a negative interval still goes out.
     */
    @Override
    public void setDiscoverable(boolean discoverable, int enable_interval_ms, List<String> explorerTypes) {
        try {
            this.oprot.writeMessageBegin(new TMessage("setDiscoverable", TMessageType.CALL, ++this.seqid));
            new SetDiscoverableArgs(discoverable, enable_interval_ms, explorerTypes).write(this.oprot);
            this.oprot.writeMessageEnd();
            this.oprot.getTransport().flush();
            TMessage msg = this.iprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.readFrom(this.iprot);
                this.iprot.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setDiscoverable failed: out of sequence response");
            } else {
                SetDiscoverableResult result = new SetDiscoverableResult();
                result.read(this.iprot);
                this.iprot.readMessageEnd();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchecked, keeping its original type.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so no ClassCastException occurs. The declared
        // RuntimeException return type lets callers write throw rethrow(...) so the compiler sees
        // that every path ends.
        throw (T) throwable;
    }
}
