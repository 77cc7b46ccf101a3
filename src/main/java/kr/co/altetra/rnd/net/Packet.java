/*
 * Frames messages on a socket as a 4-byte length, a 4-byte flag and the body, with the flag
 * choosing a plain or encrypted body. Callers set a body, write it, then read the reply into the
 * same object, so msglen, desflag and body are shared between writes and reads.
 */
package kr.co.altetra.rnd.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

import kr.co.altetra.rnd.exception.TeleditClientException;
import kr.co.altetra.rnd.util.Cryptography;
import kr.co.altetra.rnd.util.Initializer;

public class Packet {
	public static final int PLAIN = 0;
	public static final int ENCODED = 1;
	
	private int desflag, msglen;
	private byte[] body;
	private Socket socket;
	private Initializer initVars;

	public Packet(Socket socket, Initializer initVars) {
		
		this.socket = socket;
		this.initVars = initVars;
	}

	
	public Packet(Socket socket, String command, Initializer initVars) {
		this.socket = socket;
		this.body = command.getBytes();
		this.msglen = body.length;
		this.desflag = PLAIN;
		this.initVars = initVars;
	}

	public int readHeader() throws IOException {
		
		int ret = 0;
		DataInputStream dis = new DataInputStream(socket.getInputStream());
		msglen = dis.readInt();
		desflag = dis.readInt();
		return ret;
	}

	public void setBody(String body) {
		this.body = body.getBytes();
		this.msglen = this.body.length;
	}

	public int readBody() throws TeleditClientException, IOException {
		int ret = 0;
		body = new byte[2000];
		// A negative length is rejected, and an encoded body may not exceed the 2000-byte buffer
		// it decrypts into; plain bodies of any length are read.
		if (msglen < 0 || (desflag != PLAIN && msglen > body.length))
			throw new TeleditClientException();
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		try {
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			byte[] chunk = new byte[body.length];
			int total = 0;
			boolean eof = false;
			// Reads in chunks until msglen bytes arrive or the stream ends; ret is the byte count,
			// or -1 when the stream ended before any byte.
			while (total < msglen) {
				int n = dis.read(chunk, 0, Math.min(chunk.length, msglen - total));
				if (n < 0) {
					eof = true;
					break;
				}
				received.write(chunk, 0, n);
				total += n;
			}
			ret = (eof && total == 0) ? -1 : total;
			
			
		} catch (IOException e) {			
			e.printStackTrace();
			throw e;
		}
		// One byte is added beyond the data; for example, 5 plain bytes give a 6-byte array whose
		// trailing zero getBodyString trims.
		byte[] rbody = new byte[(desflag == PLAIN ? received.size() : msglen) + 1];
		System.arraycopy(received.toByteArray(), 0, rbody, 0, received.size());
		
		if(desflag == PLAIN) 
			body = rbody;
		else {
			byte[] key = initVars.getKey();
			// msglen becomes the decrypted length, while body stays the full 2000-byte buffer.
			msglen = Cryptography.decrypt(body, rbody, key, msglen);	
		}

		return ret;

	}

	public int read() throws Exception {
		int ret = 0;
		
		// readHeader always returns 0, so the result is the body's byte count or -1.
		if ((ret = readHeader()) != 0)
			return -1;

		if ((ret = readBody()) < 0) {
			return ret;
		}
		return ret;

	}

	public int write(int flag) throws IOException, TeleditClientException {
		desflag = flag;

		if (desflag == PLAIN) {
			DataOutputStream dos = new DataOutputStream(socket
					.getOutputStream());
			dos.writeInt(msglen);
			dos.writeInt(desflag);
			dos.write(body, 0, msglen);
			dos.flush();
		} else {
			DataOutputStream dos = new DataOutputStream(socket
					.getOutputStream());
			
			int resize = Cryptography.getEncodedLength(msglen);
			byte[] ebody = new byte[resize];
			Arrays.fill(ebody, 0, resize-1, (byte)0x00);
			byte[] key = initVars.getKey();
			// msglen is replaced by the encrypted length while body stays plain, which is why
			// callers call setBody before each encoded write.
			msglen = Cryptography.encrypt(ebody, body, key, msglen);
			
			dos.writeInt(msglen);
			dos.writeInt(desflag);
			dos.write(ebody, 0, msglen);
			dos.flush();
			
		}
		return 0;
	}

	public String getBodyString() {
		return new String(this.body).trim();
	}

	public byte[] getBodyByte() {
		return this.body;
	}

	public int getDesflag() {
		return desflag;
	}

	public int getMsglen() {
		return msglen;
	}

	public Socket getSocket() {
		return socket;
	}

	

}
