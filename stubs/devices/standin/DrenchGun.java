/*
 * Stand-in for the drench gun, a Wi-Fi device that can't be had here. It listens on TCP at
 * 127.0.0.1 and answers as the gun does:
 * - dosing: a framed dose command <S02nnnnnn> (tenths of a ml) gets <R02> (received) and then <R04>
 *   (applied), or <R03> when the dose is above the maximum the gun was started with, each after the
 *   noise set, if any; the keep-alive "KA" gets nothing;
 * - upgrade mode: CR LF NUL gets the version reply <01.02.03.Bn> (the version set) for the bank it
 *   was started with (or "Invalid number" for an old gun, bank -1), "100" gets <READY>\r\rC, each
 *   YMODEM packet and the EOT get ACK (0x06), and the upload ends with <SUCCESS>. It keeps every
 *   command and packet it received.
 */
package standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DrenchGun implements Closeable {
    static final byte SOH = 0x01, STX = 0x02, EOT = 0x04, ACK = 0x06;

    final ServerSocket server;
    final double maxDose;
    final int bank;
    final List<Socket> clients = new CopyOnWriteArrayList<>();
    /** The dosing commands received, without their brackets. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    /** The upgrade-mode packets received, in order. */
    public final List<byte[]> packets = new CopyOnWriteArrayList<>();
    /** Text sent before each dosing reply, as a noisy line would; and the firmware version the gun reports. */
    public volatile String noise = "", version = "01.02.03";

    public DrenchGun(int port, double maxDose, int bank) throws IOException {
        this.maxDose = maxDose;
        this.bank = bank;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        Thread acceptor = new Thread(this::accept, "drench gun");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                clients.add(socket);
                Thread client = new Thread(() -> serve(socket), "drench gun client");
                client.setDaemon(true);
                client.start();
            }
        } catch (IOException closed) {
        }
    }

    void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            for (int first; (first = in.read()) >= 0; ) {
                if (first == '<') {
                    StringBuilder command = new StringBuilder();
                    for (int c; (c = in.read()) != '>'; ) {
                        if (c < 0) return;
                        command.append((char) c);
                    }
                    commands.add(command.toString());
                    if (command.toString().startsWith("S02")) {
                        double dose = Integer.parseInt(command.substring(3)) / 10.0;
                        if (dose > maxDose) {
                            reply(out, noise + "<R03>");
                        } else {
                            reply(out, noise + "<R02>");
                            reply(out, noise + "<R04>");
                        }
                    }
                } else if (first == 'K') {
                    in.readByte();
                } else if (first == '\r') {
                    in.readFully(new byte[2]);
                    reply(out, bank >= 0 ? "<" + version + ".B" + bank + ">" : "Invalid number !\r\n");
                } else if (first == '1') {
                    in.readFully(new byte[2]);
                    reply(out, "<READY>\r\rC");
                } else if (first == EOT) {
                    packets.add(new byte[]{EOT});
                    out.write(ACK);
                } else {
                    byte[] packet = new byte[first == STX ? 1029 : 133];
                    packet[0] = (byte) first;
                    in.readFully(packet, 1, packet.length - 1);
                    packets.add(packet);
                    boolean emptyLastPacket = packet[1] == 0 && packet[3] == 0;
                    if (first == 0) {
                        reply(out, "<SUCCESS>");
                    } else if (first == SOH && emptyLastPacket && bank == 0) {
                        reply(out, (char) ACK + "<SUCCESS>");
                    } else {
                        out.write(ACK);
                    }
                }
                out.flush();
            }
        } catch (IOException closed) {
        }
    }

    static void reply(OutputStream out, String text) throws IOException {
        out.write(text.getBytes());
        out.flush();
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket socket : clients) {
            socket.close();
        }
    }
}
