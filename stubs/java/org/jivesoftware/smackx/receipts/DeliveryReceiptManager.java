/*
 * Stand-in for the delivery receipts class of later Smack releases: smackx 3.2.1, the version this
 * app builds against, has no org.jivesoftware.smackx.receipts package. It covers only what the app
 * calls (getInstanceFor and enableAutoReceipts) and does the XEP-0184 work for real: a message
 * carrying <request xmlns='urn:xmpp:receipts'/> is answered with a message carrying
 * <received xmlns='urn:xmpp:receipts' id='...'/>. Drop it once the app moves to a Smack that has it.
 */
package org.jivesoftware.smackx.receipts;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/** XEP-0184 message delivery receipts: one manager per connection, answering receipt requests. */
public class DeliveryReceiptManager implements PacketListener {
	public static final String NAMESPACE = "urn:xmpp:receipts";

	private static final Map<Connection, DeliveryReceiptManager> instances =
			new WeakHashMap<Connection, DeliveryReceiptManager>();

	private static final PacketFilter REQUESTS = new AndFilter(
			new PacketTypeFilter(Message.class), new PacketExtensionFilter("request", NAMESPACE));

	static {
		// Incoming receipts are parsed into Received, so a sender can read which message arrived.
		ProviderManager.getInstance().addExtensionProvider("received", NAMESPACE, new PacketExtensionProvider() {
			@Override
			public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
				return new Received(parser.getAttributeValue("", "id"));
			}
		});
	}

	private final Connection connection;
	private boolean autoReceipts;

	private DeliveryReceiptManager(Connection connection) {
		this.connection = connection;
	}

	public static synchronized DeliveryReceiptManager getInstanceFor(Connection connection) {
		DeliveryReceiptManager manager = instances.get(connection);
		if (manager == null) {
			manager = new DeliveryReceiptManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	/** From now on every incoming receipt request is answered; calling it again changes nothing. */
	public synchronized void enableAutoReceipts() {
		if (!autoReceipts) {
			autoReceipts = true;
			connection.addPacketListener(this, REQUESTS);
		}
	}

	public synchronized void disableAutoReceipts() {
		if (autoReceipts) {
			autoReceipts = false;
			connection.removePacketListener(this);
		}
	}

	public synchronized boolean getAutoReceiptsEnabled() {
		return autoReceipts;
	}

	@Override
	public void processPacket(Packet packet) {
		Message request = (Message) packet;
		// No receipts for errors, and none without an id to acknowledge or an address to send to.
		if (request.getType() == Message.Type.error || request.getFrom() == null
				|| request.getPacketID() == null) {
			return;
		}
		Message receipt = new Message(request.getFrom(), Message.Type.normal);
		receipt.addExtension(new Received(request.getPacketID()));
		connection.sendPacket(receipt);
	}

	/** The <received/> element of a receipt. */
	public static class Received implements PacketExtension {
		private final String id;

		public Received(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		@Override
		public String getElementName() {
			return "received";
		}

		@Override
		public String getNamespace() {
			return NAMESPACE;
		}

		@Override
		public String toXML() {
			return "<received xmlns='" + NAMESPACE + "' id='" + StringUtils.escapeForXML(id) + "'/>";
		}
	}
}
