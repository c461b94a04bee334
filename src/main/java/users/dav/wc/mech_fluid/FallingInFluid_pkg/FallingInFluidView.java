package users.dav.wc.mech_fluid.FallingInFluid_pkg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.colos.ejs.library.View;
import org.colos.ejs.library.control.swing.ControlWindow;

/**
 * The view of the model: its main window, the world it draws and the controls. Every element
 * reads the model's fields and _method_for_ methods each time it is drawn or refreshed.
 */
public class FallingInFluidView implements View {
  private static final int PAD = 20;
  private final FallingInFluid _model;

  JFrame mainFrame;
  final JPanel mainPanel = new JPanel(new BorderLayout());
  final JComponent fluidDrawingPanel = new JComponent() {
    protected void paintComponent(Graphics g) { paintFluid((Graphics2D) g); }
  };
  final JButton startStopButton = new JButton("Play");
  final JButton stepButton = new JButton("Step");
  final JButton resetTime = new JButton("Reset Time");
  final JButton resetButton = new JButton("Reset");

  public FallingInFluidView (FallingInFluid model, Frame frame) {
    _model = model;
    startStopButton.addActionListener(e -> act(_model._isPlaying() ? _model::_method_for_startStopButton_actionOff : _model::_method_for_startStopButton_actionOn));
    stepButton.addActionListener(e -> act(_model::_method_for_stepButton_action));
    resetTime.addActionListener(e -> act(_model::_method_for_resetTime_action));
    resetButton.addActionListener(e -> act(_model::_method_for_resetButton_action));
    JPanel controls = new JPanel(new GridLayout(0, 1));
    controls.add(row(startStopButton, stepButton, resetTime, resetButton));
    mainPanel.add(fluidDrawingPanel, BorderLayout.CENTER);
    mainPanel.add(controls, BorderLayout.SOUTH);
    // A frame of the caller's means that the caller shows mainPanel in it
    if (frame != null) return;
    mainFrame = new JFrame("Falling In Fluid");
    mainFrame.setContentPane(mainPanel);
    mainFrame.setSize(FallingInFluid._getEjsAppletDimension());
    ControlWindow.show(mainFrame);
  }

  private static JPanel row(Component... components) {
    JPanel row = new JPanel();
    for (Component component : components) row.add(component);
    return row;
  }

  /** An input's action, then the model's update and the view's */
  private void act(Runnable action) {
    action.run();
    _model._updateModel();
    render();
  }

  public Component getComponent(String elementName) {
    return "mainFrame".equals(elementName) ? mainPanel : null;
  }

  public void clearData() { }

  public void update() { render(); }

  private void render() {
    startStopButton.setText(_model._isPlaying() ? "Pause" : "Play");
    fluidDrawingPanel.repaint();
  }

  // ---------------------------------------------
  // fluidDrawingPanel: y from minimumY to maximumY, the same scale in x, x = 0 in the middle
  // ---------------------------------------------

  private double scale() {
    return (fluidDrawingPanel.getHeight() - 2*PAD)/(_model._method_for_fluidDrawingPanel_maximumY() - _model._method_for_fluidDrawingPanel_minimumY());
  }

  private int px(double x) { return (int) Math.round(fluidDrawingPanel.getWidth()/2.0 + x*scale()); }

  private int py(double y) {
    return (int) Math.round(fluidDrawingPanel.getHeight() - PAD - (y - _model._method_for_fluidDrawingPanel_minimumY())*scale());
  }

  private void rectangle(Graphics2D g, Color color, double x, double y, double sizeX, double sizeY) {
    g.setColor(color);
    g.fillRect(px(x), py(y + sizeY), px(x + sizeX) - px(x), py(y) - py(y + sizeY));
  }

  private void paintFluid(Graphics2D g) {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, fluidDrawingPanel.getWidth(), fluidDrawingPanel.getHeight());
    // fluidCylinder, topCap, bottomCap
    rectangle(g, new Color(170, 205, 255), -_model.W/2, _model._method_for_fluidCylinder_y(), _model.W, _model._method_for_fluidCylinder_sizeY());
    if (_model._method_for_topCap_visible()) rectangle(g, Color.GRAY, -_model.W/2, _model.L, _model.W, _model.cap);
    if (_model._method_for_bottomCap_visible()) rectangle(g, Color.GRAY, -_model.W/2, -_model.cap, _model.W, _model.cap);
    // sphere, gravityArrow, dragArrow, bouyancyArrow
    paintSphere(g, _model.y, _model._method_for_sphere_sizeX(), _model._method_for_sphere_sizeY(),
      _model._method_for_gravityArrow_x(), _model._method_for_gravityArrow_sizeY(), _model._method_for_dragArrow_sizeY(),
      _model._method_for_bouyancyArrow_x(), _model._method_for_bouyancyArrow_sizeY());
    if (_model.periodic) {
      // topSphereGroup: sphere2, gravityArrow2, dragArrow2, bouyancyArrow2
      paintSphere(g, _model._method_for_topSphereGroup_y(), _model._method_for_sphere2_sizeX(), _model._method_for_sphere2_sizeY(),
        _model._method_for_gravityArrow2_x(), _model._method_for_gravityArrow2_sizeY(), _model._method_for_dragArrow2_sizeY(),
        _model._method_for_bouyancyArrow2_x(), _model._method_for_bouyancyArrow2_sizeY());
      // bottomSphereGroup: sphere22, gravityArrow22, dragArrow22, bouyancyArrow22
      paintSphere(g, _model._method_for_bottomSphereGroup_y(), _model._method_for_sphere22_sizeX(), _model._method_for_sphere22_sizeY(),
        _model._method_for_gravityArrow22_x(), _model._method_for_gravityArrow22_sizeY(), _model._method_for_dragArrow22_sizeY(),
        _model._method_for_bouyancyArrow22_x(), _model._method_for_bouyancyArrow22_sizeY());
    }
    // gravityText, bouyancyText, dragText
    text(g, "Fg", _model._method_for_gravityText_x(), _model._method_for_gravityText_y(), _model._method_for_gravityText_visible());
    text(g, "Fb", _model._method_for_bouyancyText_x(), _model._method_for_bouyancyText_y(), _model._method_for_bouyancyText_visible());
    text(g, _model.arrowLabel, _model._method_for_dragText_x(), _model._method_for_dragText_y(), _model._method_for_dragText_visible());
  }

  private void paintSphere(Graphics2D g, double y, double sizeX, double sizeY, double gravityX, double gravitySizeY,
      double dragSizeY, double bouyancyX, double bouyancySizeY) {
    g.setColor(Color.DARK_GRAY);
    g.fillOval(px(_model.x - sizeX/2), py(y + sizeY/2), px(_model.x + sizeX/2) - px(_model.x - sizeX/2), py(y - sizeY/2) - py(y + sizeY/2));
    arrow(g, Color.RED, _model.x + gravityX, y, gravitySizeY);
    arrow(g, new Color(0, 140, 0), _model.x, y, dragSizeY);
    arrow(g, Color.BLUE, _model.x + bouyancyX, y, bouyancySizeY);
  }

  private void arrow(Graphics2D g, Color color, double x, double y, double sizeY) {
    int x0 = px(x), y0 = py(y), y1 = py(y + sizeY*_model.arrowUnit), head = y1 < y0 ? 5 : -5;
    g.setColor(color);
    g.drawLine(x0, y0, x0, y1);
    if (y1 == y0) return;
    g.drawLine(x0, y1, x0 - 4, y1 + head);
    g.drawLine(x0, y1, x0 + 4, y1 + head);
  }

  private void text(Graphics2D g, String text, double x, double y, boolean visible) {
    if (!visible) return;
    g.setColor(Color.BLACK);
    g.drawString(text, px(_model.x + x) - g.getFontMetrics().stringWidth(text)/2, py(_model.y + y));
  }
}
