/*
 * Declares the discovery operations that DiscoveryServiceClient carries out as remote Thrift
 * calls: registering and deregistering services, data exporters and listeners, searching through
 * named explorer types, and querying devices, services and connection details. Each method maps to
 * one request and one reply of the same name. Calls are made one after another, so a caller's
 * order of calls is the order in which requests go out.
 */
package app.discovery;

import java.util.List;

import org.apache.thrift.TException;

public interface DiscoveryService2 {
    void addRegistrarListener(RegistrarListener registrar);

    /**
     * Only some methods here declare TException, yet the DiscoveryServiceClient implementation
     * lets Thrift exceptions escape unchecked from any of them.
     */
    void cancelSearch(List<String> explorerTypes) throws TException;

    void clearDiscoveredCache();

    void deregisterCallback(RegistrarListener registrar);

    void deregisterDataExporter(ServiceInfo serviceInfo);

    void deregisterService(ServiceInfo serviceInfo);

    String getAppId(String i_id) throws TException;

    List<String> getAvailableExplorers();

    ConnectionInfo getConnectionInfo(String id) throws TException;

    ConnectionInfo getConnectionInfo2(String connId) throws TException;

    DeviceInfo getDevice(String uuid) throws TException;

    List<DeviceInfo> getDevicesAndAllExplorerRoutes();

    List<DeviceServiceList> getAllServices();

    List<ServiceInfo> getFilteredServices(DiscoveryFilter discoveryFilter) throws TException;

    List<DeviceInfo> getKnownDevices(DiscoveryFilter discoveryFilter);

    List<ServiceInfo> getLocalRegisteredServices();

    List<ServiceInfo> getServicesByDevice(DeviceInfo deviceInfo);

    void registerDataExporter(ServiceInfo serviceInfo, List<String> explorerTypes);

    /**
     * Returns the listener built on the remote side for the given name, type, port, priority and
     * weight.
     */
    RegistrarListener registerCallback(String name, String type, int port, short priority, int weight);

    ServiceInfo registerService(ServiceInfo serviceInfo, List<String> explorerTypes) throws TException;

    void removeRegistrarListener(RegistrarListener registrarListener);

    void search(ServiceInfo serviceInfo, List<String> explorerTypes) throws TException;

    void searchAll(ServiceInfo serviceInfo, List<String> explorerTypes, boolean clear) throws TException;

    /**
     * enable_interval_ms is passed through unchanged as an int count of milliseconds, alongside
     * the explorer type names.
     */
    void setDiscoverable(boolean discoverable, int enable_interval_ms, List<String> explorerTypes) throws TException;

    void verifyConnectivity(List<DeviceInfo> devices);

    void whisperlinkConsumerInit(String consumerUuid);
}
