// Stand-in for the game and the Fabric loader (host; not the real thing): loads every mod found
// through fabric.mod.json on the classpath, then runs a class_310 client in a Swing window at GUI
// scale 2, 20 ticks a second, with key and mouse input.
package standin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class StandInClient {
    private static final int WIDTH = 854, HEIGHT = 480, SCALE = 2;

    private StandInClient() {}

    /** Calls onInitializeClient() on each entrypoints.client class of every fabric.mod.json. */
    public static void loadMods() throws Exception {
        Enumeration<URL> files = StandInClient.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (Reader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject entrypoints = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints");
                // Only client entrypoints run here; the Fabric loader also runs each mod's main
                // entrypoints before the client ones, which this stub skips.
                if (entrypoints == null || !entrypoints.has("client")) continue;
                // Each entry is read as a plain class name; Fabric also accepts objects with an
                // adapter and value, and Class::member references, which fail here.
                for (JsonElement name : entrypoints.getAsJsonArray("client")) {
                    Object mod = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                    ((ClientModInitializer) mod).onInitializeClient();
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        loadMods();
        SwingUtilities.invokeLater(StandInClient::open);
    }

    private static void open() {
        class_310 client = new class_310(WIDTH / SCALE, HEIGHT / SCALE);
        int[] mouse = {-1, -1};
        JPanel panel = new JPanel() {
            @Override protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setColor(new Color(0x202830));
                g2.fillRect(0, 0, getWidth(), getHeight());
                g2.scale(SCALE, SCALE);
                if (client.field_1755 == null) {
                    g2.setColor(Color.LIGHT_GRAY);
                    g2.drawString("Press N", 8, 16);
                }
                client.render(new class_332(g2), mouse[0], mouse[1]);
            }
        };
        panel.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        panel.setFocusable(true);
        panel.addKeyListener(new KeyAdapter() {
            @Override public void keyPressed(KeyEvent e) { client.keyPressed(e.getKeyCode()); }
        });
        MouseAdapter mouseInput = new MouseAdapter() {
            @Override public void mouseMoved(MouseEvent e) { track(e); }
            @Override public void mousePressed(MouseEvent e) {
                track(e);
                client.mousePressed(mouse[0], mouse[1], button(e));
            }
            @Override public void mouseDragged(MouseEvent e) {
                int x = mouse[0], y = mouse[1];
                track(e);
                client.mouseDragged(mouse[0], mouse[1], button(e), mouse[0] - x, mouse[1] - y);
            }
            @Override public void mouseReleased(MouseEvent e) {
                track(e);
                client.mouseReleased(mouse[0], mouse[1], button(e));
            }
            @Override public void mouseWheelMoved(MouseWheelEvent e) {
                client.mouseScrolled(e.getX() / SCALE, e.getY() / SCALE, -e.getPreciseWheelRotation());
            }
            private void track(MouseEvent e) {
                mouse[0] = e.getX() / SCALE;
                mouse[1] = e.getY() / SCALE;
            }
            /** AWT's left, middle, right to the game's 0, 2, 1. */
            private int button(MouseEvent e) {
                return switch (e.getButton()) { case MouseEvent.BUTTON3 -> 1; case MouseEvent.BUTTON2 -> 2; default -> 0; };
            }
        };
        panel.addMouseListener(mouseInput);
        panel.addMouseMotionListener(mouseInput);
        panel.addMouseWheelListener(mouseInput);

        JFrame frame = new JFrame("NeonBeats stand-in client");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setContentPane(panel);
        frame.pack();
        frame.setResizable(false);
        frame.setVisible(true);
        panel.requestFocusInWindow();
        new Timer(50, e -> {
            client.tick();
            panel.repaint();
        }).start();
    }
}
