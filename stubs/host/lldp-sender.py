# Stand-in LLDP switch port: puts an LLDP frame with the given chassis id and port id (both as
# locally assigned names) on the given interface every second. Run by stubs/host/run, inside the
# stand-in switch's network namespace, with STANDIN_LLDP=1.
import socket
import struct
import sys
import time

interface, chassis_id, port_id = sys.argv[1:4]


def tlv(tlv_type, value):
    return struct.pack("!H", (tlv_type << 9) | len(value)) + value


sock = socket.socket(socket.AF_PACKET, socket.SOCK_RAW)
sock.bind((interface, 0))
source_mac = sock.getsockname()[4]
lldpdu = (tlv(1, b"\x07" + chassis_id.encode()) + tlv(2, b"\x07" + port_id.encode())
          + tlv(3, struct.pack("!H", 120)) + tlv(0, b""))
frame = bytes.fromhex("0180c200000e") + source_mac + struct.pack("!H", 0x88CC) + lldpdu
frame += bytes(max(0, 60 - len(frame)))
while True:
    sock.send(frame)
    time.sleep(1)
