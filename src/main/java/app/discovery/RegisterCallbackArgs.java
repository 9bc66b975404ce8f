/*
 * Carries the five arguments of a callback registration, two strings and three numbers, and
 * converts them to and from a Thrift protocol. write emits every field in id order from 1 to 5,
 * then the STOP marker. read matches each incoming field by both id and type, so a field sent with
 * the wrong type is skipped and its member keeps its earlier value.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of registerCallback, fields 1 to 5 in the order of the call.
 */
public final class RegisterCallbackArgs implements Serializable {
    public String name;
    public String type;
    /**
     * Primitive members keep their default of zero when read sees no matching field, so a missing
     * port reads as 0 rather than as absent.
     */
    public int port;
    /**
     * Held as a 16-bit short to match the I16 wire type, so it can hold values only up to 32767.
     */
    public short priority;
    public int weight;
    /**
     * Each descriptor pairs an id with a wire type, and read tests the same pairs; changing one
     * here means changing the matching branch in read too.
     */
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 1);
    private static final TField TYPE_FIELD_DESC = new TField("type", TType.STRING, (short) 2);
    private static final TField PORT_FIELD_DESC = new TField("port", TType.I32, (short) 3);
    private static final TField PRIORITY_FIELD_DESC = new TField("priority", TType.I16, (short) 4);
    private static final TField WEIGHT_FIELD_DESC = new TField("weight", TType.I32, (short) 5);

    public RegisterCallbackArgs() {
    }

    public RegisterCallbackArgs(String name, String type, int port, short priority, int weight) {
        this.name = name;
        this.type = type;
        this.port = port;
        this.priority = priority;
        this.weight = weight;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == TType.STRING) {
                this.name = iprot.readString();
            } else if (field.id == 2 && field.type == TType.STRING) {
                this.type = iprot.readString();
            } else if (field.id == 3 && field.type == TType.I32) {
                this.port = iprot.readI32();
            } else if (field.id == 4 && field.type == TType.I16) {
                // Port and weight use readI32 and priority uses readI16, each matching the width
                // that write emits.
                this.priority = iprot.readI16();
            } else if (field.id == 5 && field.type == TType.I32) {
                this.weight = iprot.readI32();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("registerCallback_args"));
        // Fields go out in id order, but read accepts them in any order because it dispatches on
        // each header.
        oprot.writeFieldBegin(NAME_FIELD_DESC);
        oprot.writeString(this.name);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(TYPE_FIELD_DESC);
        oprot.writeString(this.type);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(PORT_FIELD_DESC);
        oprot.writeI32(this.port);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(PRIORITY_FIELD_DESC);
        oprot.writeI16(this.priority);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(WEIGHT_FIELD_DESC);
        oprot.writeI32(this.weight);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
