package app.discovery;

import java.util.List;

import org.apache.thrift.TException;

/**
 * Service called by DiscoveryProcessor for each decoded call; each method here backs one message
 * name handled there, and its return value, if any, becomes the reply's success field.
 */
public interface DiscoveryService {

    void registerUserListener(RegistrarListener listener, boolean localOnly);

    void deregisterUserListener(RegistrarListener listener);

    UserInfo getCurrentUserInfo(boolean sync);

    DeviceServiceList getDeviceServices();

    /**
     * A TException thrown here is not caught by the processor, which only catches TProtocolException, so it leaves
     * dispatch without any reply written.
     */
    void remoteServicesLost(DeviceInfo deviceInfo, List<ServiceInfo> services, String explorerId) throws TException;

    ServiceInfo getLocalService(String sid);

    void remoteServicesFound(DeviceInfo deviceInfo, List<ServiceInfo> services, String explorerId) throws TException;

    DeviceServiceList getDeviceServicesBySid(String sid);

    DeviceServiceList exchangeDeviceServices(DeviceServiceList deviceServices, String explorerId) throws TException;

    RegistrarListener getDataExporterFor(String id);

    DeviceInfo getFullDeviceInfo();
}
