/*
 * Sends commands to the server by opening a fresh socket for every message, writing the command
 * code and its payload, then closing it; only registration reads a reply. A failed connection or a
 * refused registration clears isOk, after which every send method does nothing. Broadcasts, server
 * commands and filter requests also require master status, granted at registration or later by
 * doNEW_MASTER. forceServerCommand and notifyExit skip that check.
 */
package sv.engine;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 *  This class sends command/data over the network to the SV2 server
 */
public class cSendChannel {
	private InetAddress shost;
	private int sport;
	private int collab_opt;

	private boolean isOk = true;
	/**
	 * Starts true and is overwritten once registration reads the server's reply.
	 */
	private boolean isMaster = true;

	static SV2Engine engine;

	/**
	 * A null server means the local host. An unknown host or a failed registration exchange puts
	 * the channel into limited mode.
	 */
	public cSendChannel(SV2Engine backend, String server, int server_port,
										int client_port, int collaborator) {
		engine = backend;
		sport = server_port;
		collab_opt = collaborator;

		try {
			if(server == null)
				shost = InetAddress.getLocalHost();
			else
				shost = InetAddress.getByName(server);

			initialConnect(client_port);
		}
		catch(Exception e) {
			isOk = false;
			engine.getGUI().message("Can't connect the SV2 server, limited mode.", true);
		}
	}

	public void broadcastCommand(byte[] cmd) throws IOException {
		Socket sendSock ;
		DataOutputStream out;

		// Broadcasts go out only from a connected master using the built-in collaboration option;
		// in any other case the call just returns.
		if(isMaster && isOk && collab_opt == SV2Engine.COLLAB_BUILTIN) {
			sendSock = new Socket(shost, sport);
			out = new DataOutputStream(sendSock.getOutputStream());

			out.writeInt(SV2Protocol.BROADCAST_COMMAND);

			out.writeInt(cmd.length);
			out.write(cmd, 0, cmd.length);

			out.close();
			sendSock.close();
		}
	}

	/**
	 * Same wire format as serverCommand, but gated only on isOk, so a client that is not master
	 * can still send.
	 */
	public void forceServerCommand(byte[] data) throws IOException {
		Socket sendSock ;
		DataOutputStream out;

		if(isOk) {
			sendSock = new Socket(shost, sport);
			out = new DataOutputStream(sendSock.getOutputStream());
			out.writeInt(SV2Protocol.SERVER_DATA_WORK);
			out.writeInt(data.length);
			out.write(data, 0, data.length);
			out.close();
			sendSock.close();
		}
	}

	public boolean getIsMaster() {
		return isMaster;
	}

	/**
	 * Sends the port that cRecvChannel listens on, plus the collaboration option. A positive
	 * status becomes the client ID; zero or below means refusal.
	 */
	private void initialConnect(int client_port) throws IOException {
		Socket sendSock = null;
		DataOutputStream out = null;
		DataInputStream in = null;
		long status;

		sendSock = new Socket(shost, sport);

		out = new DataOutputStream(sendSock.getOutputStream());
		in = new DataInputStream(new BufferedInputStream(sendSock.getInputStream()));

		out.writeInt(SV2Protocol.REGISTER_CLIENT);
		out.writeInt(client_port);
		out.writeInt(collab_opt);
		status = in.readLong();
		isMaster = in.readBoolean();

		out.close();
		in.close();
		sendSock.close();

		if(status > 0) {
			if(isMaster)
				engine.getGUI().message("Server "+shost.getHostName()+" ready. Master mode.", false);
			else
				engine.getGUI().message("Server "+shost.getHostName()+" ready. Slave mode.", false);

			engine.setID(status);
		}
		else {
			engine.getGUI().message("Server refused the connection, limited mode", true);
			isOk = false;
		}
	}

	public boolean isCollabarable() {
		return isOk;
	}

	public void notifyExit(long id) throws IOException {
		Socket sendSock = null;
		DataOutputStream out = null;

		if(isOk) {
			sendSock = new Socket(shost, sport);

			out = new DataOutputStream(sendSock.getOutputStream());
			out.writeInt(SV2Protocol.CLIENT_EXIT);
			out.writeLong(id);

			out.close();
			sendSock.close();
		}
    }

	/**
	 * Any sole/point-to-point command which is not to be broadcasted
	 */
	public void serverCommand(byte[] data) throws IOException {

		Socket sendSock;
		DataOutputStream out;

		if(isMaster && isOk) {
			sendSock = new Socket(shost, sport);

			out = new DataOutputStream(sendSock.getOutputStream());
			out.writeInt(SV2Protocol.SERVER_DATA_WORK);
			out.writeInt(data.length);
			out.write(data, 0, data.length);

			out.close();
			sendSock.close();
		}
	}

	/**
	 * Writes the same field order that doCLIENT_FILTER_WORK reads, from data ID through discard,
	 * without the trailing format field; overlay and discard travel as strings.
	 */
	public void serverFilterAction(long sourceID, String filterName, byte[] pack,
									String filterArg, long mergingID, String overlay, String discard) throws IOException {
		Socket sendSock;
		DataOutputStream out;

		if(isMaster && isOk) {
			sendSock = new Socket(shost, sport);
			out = new DataOutputStream(sendSock.getOutputStream());
			out.writeInt(SV2Protocol.SERVER_FILTER_WORK);
			out.writeLong(sourceID);
			out.writeUTF(filterName);
			out.writeInt(pack.length);
			out.write(pack, 0, pack.length);
			out.writeUTF(filterArg);
			out.writeLong(mergingID);
			out.writeUTF(overlay);
			out.writeUTF(discard);
			out.close();
			sendSock.close();
		}
   }

	public void setMaster(boolean master) {
		isMaster = master;
	}
}
