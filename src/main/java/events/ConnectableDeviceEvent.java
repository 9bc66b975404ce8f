package events;

/**
 * EventBus event about the connected TV.
 */
public class ConnectableDeviceEvent {
}
