// Stand-in for the older line's netty TCP server (not available): a small server on 127.0.0.1 with the
// client's own pipeline (netclient.Client: 4-byte length frames around serialized netclient.bean.Message
// objects) and the commands ClientService and DataThread use.
package standin.netty;

import com.fendanix.hiibook.netclient.bean.Message;
import com.fendanix.hiibook.netclient.bean.ProtocolTable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;
import io.netty.util.AttributeKey;

/**
 * The server. A client logs in with {@code cmd 100} and its email as body; a second login with the
 * same email pushes {@code cmd 300} (logged out elsewhere) to the earlier connection, which then
 * closes. {@code cmd 2} is the heartbeat: the server sends it, the client writes it back, and the
 * server counts what comes back per email. {@link #send} pushes any other command to the connection
 * logged in with an email.
 */
public class NettyServer {

    private static final AttributeKey<String> EMAIL = AttributeKey.valueOf("standin.email");

    private final Map<String, Channel> online = new ConcurrentHashMap<String, Channel>();
    private final Map<String, AtomicInteger> heartbeats = new ConcurrentHashMap<String, AtomicInteger>();
    private EventLoopGroup group;
    private Channel server;

    /** Listens on 127.0.0.1:port (0 picks a free port). */
    public void start(int port) throws InterruptedException {
        group = new NioEventLoopGroup(1);
        final ClassLoader loader = getClass().getClassLoader();
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
                        ch.pipeline().addLast(new LengthFieldPrepender(4));
                        ch.pipeline().addLast(new ObjectDecoder(ClassResolvers.weakCachingConcurrentResolver(loader)));
                        ch.pipeline().addLast(new ObjectEncoder());
                        ch.pipeline().addLast(handler);
                    }
                }).bind("127.0.0.1", port).sync().channel();
    }

    /** The address for ServerAddress.NETTY_PROPERTY. */
    public String address() {
        return "tcp://127.0.0.1:" + ((java.net.InetSocketAddress) server.localAddress()).getPort();
    }

    public void stop() throws InterruptedException {
        server.close().sync();
        group.shutdownGracefully().sync();
    }

    public boolean isOnline(String email) {
        Channel channel = online.get(email);
        return channel != null && channel.isActive();
    }

    /** Heartbeats the connection of email has written back. */
    public int heartbeatsAnswered(String email) {
        AtomicInteger count = heartbeats.get(email);
        return count == null ? 0 : count.get();
    }

    /** Pushes a message to the connection logged in with email; false when it is not online. */
    public boolean send(String email, int cmd, Object body) {
        Channel channel = online.get(email);
        if (channel == null || !channel.isActive()) {
            return false;
        }
        Message<Object> message = new Message<Object>();
        message.setCmd(cmd);
        message.setBody(body);
        channel.writeAndFlush(message);
        return true;
    }

    private final ChannelHandler handler = new Handler();

    @ChannelHandler.Sharable
    private class Handler extends ChannelInboundHandlerAdapter {

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object obj) {
            Message<?> message = (Message<?>) obj;
            Channel channel = ctx.channel();
            if (message.getCmd() == ProtocolTable.CONNECTION_INIT) {
                String email = String.valueOf(message.getBody());
                channel.attr(EMAIL).set(email);
                Channel earlier = online.put(email, channel);
                if (earlier != null && earlier != channel && earlier.isActive()) {
                    Message<Object> out = new Message<Object>();
                    out.setCmd(300);
                    out.setBody(email);
                    earlier.writeAndFlush(out).addListener(io.netty.channel.ChannelFutureListener.CLOSE);
                }
            } else if (message.getCmd() == ProtocolTable.HEARTBEATBODY) {
                String email = channel.attr(EMAIL).get();
                if (email != null) {
                    AtomicInteger count = heartbeats.get(email);
                    if (count == null) {
                        heartbeats.putIfAbsent(email, new AtomicInteger());
                        count = heartbeats.get(email);
                    }
                    count.incrementAndGet();
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            String email = ctx.channel().attr(EMAIL).get();
            if (email != null) {
                online.remove(email, ctx.channel());
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
