/*
 * Builds the Swing view of the falling-sphere model: a panel that paints the tube, the sphere with
 * its force arrows and labels, a separate window plotting vy against t, and three rows of
 * controls. Each control's listener writes the model's field and runs a model action through act,
 * which then calls the model's _updateModel and render, so the whole view is reread from the model
 * after every input. update appends the current (t, vy) to the trace and renders, and clearData
 * empties it. px/py and worldX/worldY convert between model units and panel pixels, for painting
 * and for dragging the sphere with the mouse.
 */
package users.dav.wc.mech_fluid.FallingInFluid_pkg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.colos.ejs.library.View;
import org.colos.ejs.library.control.swing.ControlWindow;
import org.opensourcephysics.display.OSPRuntime;

/**
 * The view of the model: its main window, the world it draws and the controls. Every element
 * reads the model's fields and _method_for_ methods each time it is drawn or refreshed.
 */
public class FallingInFluidView implements View {
  /**
   * Margin in pixels: the fluid panel's vertical range fills its height less 2*PAD, and the
   * velocity plot keeps 2*PAD on its left for the axis numbers and PAD elsewhere.
   */
  private static final int PAD = 20;
  private final FallingInFluid _model;

  /**
   * Stays null when the caller passes its own frame, since the constructor then returns before
   * creating it.
   */
  JFrame mainFrame;
  final JPanel mainPanel = new JPanel(new BorderLayout());
  /**
   * Repaints read the model afresh, so nothing drawn is cached between frames.
   */
  final JComponent fluidDrawingPanel = new JComponent() {
    protected void paintComponent(Graphics g) { paintFluid((Graphics2D) g); }
  };
  final JButton startStopButton = new JButton("Play");
  final JButton stepButton = new JButton("Step");
  final JButton resetTime = new JButton("Reset Time");
  final JButton resetButton = new JButton("Reset");
  final JTextField densityField = new JTextField(5);
  final JTextField viscosityField = new JTextField(5);
  /**
   * The selected string is stored as the model's dtStr; the model's action turns it into the step,
   * as "1ms" gives dt 0.001 in the tests.
   */
  final JComboBox<String> dtComboBox = new JComboBox<String>(new String[] {"0.1s", "10ms", "1ms"});
  final JComboBox<String> unitsComboBox = new JComboBox<String>(new String[] {"10m", "1m", "0.1m", "1cm", "1mm", "0.1mm"});
  final JCheckBox periodicCheckBox = new JCheckBox("Periodic");
  final JCheckBox velocityGraphCheckBox = new JCheckBox("Velocity graph");
  final JLabel timeLabel = new JLabel(), reynoldsLabel = new JLabel();
  final JFrame velocityFrame = new JFrame("Velocity");
  /** The trace of vy against t: a point per refresh of the simulation */
  final List<double[]> velocityData = new ArrayList<double[]>();
  final JComponent velocityPlottingPanel = new JComponent() {
    protected void paintComponent(Graphics g) { paintVelocity((Graphics2D) g); }
  };
  /**
   * Set on a press only when the press lands inside the sphere, so drags that start elsewhere move
   * nothing.
   */
  private boolean draggingSphere = false;

  public FallingInFluidView (FallingInFluid model, Frame frame) {
    _model = model;
    // One listener serves both states: it reads the play state at click time, and render then
    // relabels the button "Pause" or "Play".
    startStopButton.addActionListener(e -> act(_model._isPlaying() ? _model::_method_for_startStopButton_actionOff : _model::_method_for_startStopButton_actionOn));
    stepButton.addActionListener(e -> act(_model::_method_for_stepButton_action));
    resetTime.addActionListener(e -> act(_model::_method_for_resetTime_action));
    resetButton.addActionListener(e -> act(_model::_method_for_resetButton_action));
    // The value supplier is read after the model's action, so a value the model changes shows as
    // changed; typing 50 leaves rho and the field at 20.
    densityField.addActionListener(e -> input(densityField, () -> _model.rho, value -> _model.rho = value, _model::_method_for_densityField_action));
    viscosityField.addActionListener(e -> input(viscosityField, () -> _model.eta, value -> _model.eta = value, _model::_method_for_viscosityField_action));
    // Passing the model's current string lets choose ignore the event that render's own
    // setSelectedItem fires.
    dtComboBox.addActionListener(e -> choose(dtComboBox, _model.dtStr, item -> _model.dtStr = item, _model::_method_for_dtComboBox_action));
    unitsComboBox.addActionListener(e -> choose(unitsComboBox, _model.unitStr, item -> _model.unitStr = item, _model::_method_for_unitsComboBox_action));
    // The check boxes set the model's flag directly; no model action of their own runs.
    periodicCheckBox.addActionListener(e -> act(() -> _model.periodic = periodicCheckBox.isSelected()));
    velocityGraphCheckBox.addActionListener(e -> act(() -> _model.showVelocityGraph = velocityGraphCheckBox.isSelected()));
    velocityFrame.add(velocityPlottingPanel);
    // The velocity window opens at the top of the screen, just right of where the main window's
    // default width ends.
    velocityFrame.setBounds(FallingInFluid._getEjsAppletDimension().width, 0, 360, 260);
    velocityFrame.addWindowListener(new WindowAdapter() {
      // Clearing the flag, rather than only hiding the frame, makes render untick the check box
      // too.
      public void windowClosing(WindowEvent e) { act(() -> _model.showVelocityGraph = false); }
    });
    fluidDrawingPanel.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // A hit is a press within half the sphere's width of its centre, in model units; the
        // periodic copies are not tested.
        draggingSphere = Math.hypot(worldX(e.getX()) - _model.x, worldY(e.getY()) - _model.y) <= _model._method_for_sphere_sizeX()/2;
      }
      public void mouseReleased(MouseEvent e) { draggingSphere = false; }
    });
    fluidDrawingPanel.addMouseMotionListener(new MouseAdapter() {
      public void mouseDragged(MouseEvent e) {
        if (!draggingSphere) return;
        // The position is written before the model's drag action, so that action works on the
        // dragged position (in the tests it keeps the sphere inside the tube and clears its landed
        // state).
        _model.x = worldX(e.getX());
        _model.y = worldY(e.getY());
        act(_model::_method_for_sphere_dragAction);
      }
    });
    // Zero rows with one column: each added row panel takes a full-width line.
    JPanel controls = new JPanel(new GridLayout(0, 1));
    controls.add(row(startStopButton, stepButton, resetTime, resetButton));
    controls.add(row(new JLabel("Density"), densityField, new JLabel("Viscosity"), viscosityField, dtComboBox, unitsComboBox));
    controls.add(row(periodicCheckBox, velocityGraphCheckBox, timeLabel, reynoldsLabel));
    mainPanel.add(fluidDrawingPanel, BorderLayout.CENTER);
    mainPanel.add(controls, BorderLayout.SOUTH);
    // A frame of the caller's means that the caller shows mainPanel in it
    if (frame != null) return;
    mainFrame = new JFrame("Falling In Fluid");
    mainFrame.setContentPane(mainPanel);
    mainFrame.setSize(FallingInFluid._getEjsAppletDimension());
    mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    // Closing the main window ends the simulation, and the program unless a launcher runs it
    mainFrame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        _model._freeMemory();
        velocityFrame.dispose();
        // Under a launcher the JVM keeps running and only this simulation's windows and memory go.
        if (!OSPRuntime.isLauncherMode()) System.exit(0);
      }
    });
    ControlWindow.show(mainFrame);
  }

  private static JPanel row(Component... components) {
    JPanel row = new JPanel();
    for (Component component : components) row.add(component);
    return row;
  }

  /** An input's action, then the model's update and the view's */
  private void act(Runnable action) {
    // The model's _updateModel runs between the action and render so that derived values such as
    // Re are current when the labels are drawn.
    action.run();
    _model._updateModel();
    render();
  }

  /** A number field sends its value; a text that is no number changes nothing */
  private void input(JTextField field, DoubleSupplier value, DoubleConsumer set, Runnable action) {
    // On unparsable text neither the field nor the action runs; either way the field is then
    // rewritten from the model, so "abc" turns back into the last value.
    try {
      set.accept(Double.parseDouble(field.getText()));
      act(action);
    } catch (NumberFormatException exc) { }
    field.setText(String.valueOf(value.getAsDouble()));
  }

  private void choose(JComboBox<String> comboBox, String current, Consumer<String> set, Runnable action) {
    String item = (String) comboBox.getSelectedItem();
    // Without this check render's setSelectedItem, which fires an action event, would run act
    // again, which renders again, in an endless loop.
    if (item.equals(current)) return;
    set.accept(item);
    act(action);
  }

  /** Shows the model's value, unless the user is typing in the field */
  private static void show(JTextField field, double value) {
    // render runs on every refresh while playing, so without this a half-typed value would be
    // overwritten.
    if (!field.isFocusOwner()) field.setText(String.valueOf(value));
  }

  public Component getComponent(String elementName) {
    // Only the name "mainFrame" is known, and it gives the panel rather than the frame so that a
    // host can embed the view.
    return "mainFrame".equals(elementName) ? mainPanel : null;
  }

  public void clearData() {
    velocityData.clear();
    velocityPlottingPanel.repaint();
  }

  public void update() {
    // The trace grows by one point per call and is emptied only by clearData.
    velocityData.add(new double[] {_model.t, _model.vy});
    render();
  }

  private void render() {
    startStopButton.setText(_model._isPlaying() ? "Pause" : "Play");
    show(densityField, _model.rho);
    show(viscosityField, _model.eta);
    // Selecting the model's string fires the combo boxes' listeners, which see it equals the
    // model's and do nothing.
    dtComboBox.setSelectedItem(_model.dtStr);
    unitsComboBox.setSelectedItem(_model.unitStr);
    periodicCheckBox.setSelected(_model.periodic);
    velocityGraphCheckBox.setSelected(_model.showVelocityGraph);
    // The window is touched only when it and the flag disagree, such as after the check box
    // changes.
    if (velocityFrame.isVisible() != _model.showVelocityGraph) velocityFrame.setVisible(_model.showVelocityGraph);
    timeLabel.setText(String.format("t = %.3f s", _model.t));
    reynoldsLabel.setText(String.format("Re = %.4g", _model.Re));
    fluidDrawingPanel.repaint();
    velocityPlottingPanel.repaint();
  }

  // ---------------------------------------------
  // fluidDrawingPanel: y from minimumY to maximumY, the same scale in x, x = 0 in the middle
  // ---------------------------------------------

  private double scale() {
    // Pixels per model unit, taken from the vertical range and used for x too so the sphere stays
    // round; with height 440, PAD 20 and a range of 2, it is 400/2 = 200.
    return (fluidDrawingPanel.getHeight() - 2*PAD)/(_model._method_for_fluidDrawingPanel_maximumY() - _model._method_for_fluidDrawingPanel_minimumY());
  }

  /**
   * x = 0 maps to the panel's horizontal centre.
   */
  int px(double x) { return (int) Math.round(fluidDrawingPanel.getWidth()/2.0 + x*scale()); }

  int py(double y) {
    // Screen y grows downward, so y is flipped: minimumY sits at height - PAD and maximumY at PAD;
    // with height 440, minimum 0 and scale 200, y = 2 maps to 440 - 20 - 400 = 20.
    return (int) Math.round(fluidDrawingPanel.getHeight() - PAD - (y - _model._method_for_fluidDrawingPanel_minimumY())*scale());
  }

  /**
   * The inverse of px without rounding, for mouse positions.
   */
  private double worldX(int px) { return (px - fluidDrawingPanel.getWidth()/2.0)/scale(); }

  /**
   * The inverse of py, so worldY(py(y)) returns y up to one pixel's rounding.
   */
  private double worldY(int py) {
    return _model._method_for_fluidDrawingPanel_minimumY() + (fluidDrawingPanel.getHeight() - PAD - py)/scale();
  }

  private void rectangle(Graphics2D g, Color color, double x, double y, double sizeX, double sizeY) {
    g.setColor(color);
    // The top edge is py(y + sizeY) since higher y is higher on screen; width and height are pixel
    // differences, so edges meet the rounded positions of neighbouring shapes.
    g.fillRect(px(x), py(y + sizeY), px(x + sizeX) - px(x), py(y) - py(y + sizeY));
  }

  private void paintFluid(Graphics2D g) {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(Color.WHITE);
    // Fills the whole panel first, so each frame is drawn from scratch.
    g.fillRect(0, 0, fluidDrawingPanel.getWidth(), fluidDrawingPanel.getHeight());
    // fluidCylinder, topCap, bottomCap
    rectangle(g, new Color(170, 205, 255), -_model.W/2, _model._method_for_fluidCylinder_y(), _model.W, _model._method_for_fluidCylinder_sizeY());
    // The caps are rectangles cap thick, above the tube's top L and below its bottom at 0.
    if (_model._method_for_topCap_visible()) rectangle(g, Color.GRAY, -_model.W/2, _model.L, _model.W, _model.cap);
    if (_model._method_for_bottomCap_visible()) rectangle(g, Color.GRAY, -_model.W/2, -_model.cap, _model.W, _model.cap);
    // sphere, gravityArrow, dragArrow, bouyancyArrow
    paintSphere(g, _model.y, _model._method_for_sphere_sizeX(), _model._method_for_sphere_sizeY(),
      _model._method_for_gravityArrow_x(), _model._method_for_gravityArrow_sizeY(), _model._method_for_dragArrow_sizeY(),
      _model._method_for_bouyancyArrow_x(), _model._method_for_bouyancyArrow_sizeY());
    // A periodic tube also shows the sphere's two wrapped copies, above and below, at the y values
    // the model gives for them.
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
    // The drag label's text comes from the model's arrowLabel rather than a fixed string.
    text(g, _model.arrowLabel, _model._method_for_dragText_x(), _model._method_for_dragText_y(), _model._method_for_dragText_visible());
    // The axes' titles
    g.setColor(Color.BLACK);
    // The unit string carries a "$\micro$" token that drawString cannot typeset, so it becomes the
    // µ character.
    String xTitle = _model.xUnitStr.replace("$\\micro$", "\u00b5");
    // Centred horizontally, 5 pixels above the panel's bottom.
    g.drawString(xTitle, (fluidDrawingPanel.getWidth() - g.getFontMetrics().stringWidth(xTitle))/2, fluidDrawingPanel.getHeight() - 5);
    g.drawString(_model.yUnitStr.replace("$\\micro$", "\u00b5"), 5, 15);
  }

  // ---------------------------------------------
  // velocityPlottingPanel: vy against t; the top of its axis at least maximumY
  // ---------------------------------------------

  private void paintVelocity(Graphics2D g) {
    // Unlike the fluid panel, this plot's ranges follow the data.
    int width = velocityPlottingPanel.getWidth(), height = velocityPlottingPanel.getHeight();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, width, height);
    // The ranges start at t up to 1 and v from 0 to the model's maximumY and only widen to take in
    // the points; vy values down to -0.5 with a maximumY of 0.1 give an axis from -0.5 to 0.1.
    double tMax = 1, vMin = 0, vMax = _model._method_for_velocityPlottingPanel_maximumY();
    for (double[] point : velocityData) {
      tMax = Math.max(tMax, point[0]);
      vMin = Math.min(vMin, point[1]);
      vMax = Math.max(vMax, point[1]);
    }
    // Pixels per second and per unit of vy, inside the plot box.
    double sx = (width - 3*PAD)/tMax, sy = (height - 2*PAD)/(vMax - vMin);
    g.setColor(Color.BLACK);
    // The plot box starts 2*PAD from the left, leaving room for the vy axis numbers.
    g.drawRect(2*PAD, PAD, width - 3*PAD, height - 2*PAD);
    g.drawString("vy", 5, PAD);
    g.drawString(String.format("%.3g", vMax), 5, 2*PAD);
    g.drawString(String.format("%.3g", vMin), 5, height - PAD);
    g.drawString(String.format("t: 0 to %.3g s", tMax), 2*PAD, height - 5);
    Path2D.Double trace = new Path2D.Double();
    for (double[] point : velocityData) {
      // t = 0 falls on the box's left edge and vMax on its top edge, with lower vy further down.
      double x = 2*PAD + point[0]*sx, y = PAD + (vMax - point[1])*sy;
      // A new path has no current point, so the first point starts the trace and each later one
      // extends it.
      if (trace.getCurrentPoint() == null) trace.moveTo(x, y); else trace.lineTo(x, y);
    }
    g.setColor(Color.RED);
    g.draw(trace);
  }

  /**
   * Every copy shares the model's x; only the centre's y and the sizes differ.
   */
  private void paintSphere(Graphics2D g, double y, double sizeX, double sizeY, double gravityX, double gravitySizeY,
      double dragSizeY, double bouyancyX, double bouyancySizeY) {
    g.setColor(Color.DARK_GRAY);
    // The oval's bounding box spans the centre plus and minus half of each size, converted corner
    // by corner.
    g.fillOval(px(_model.x - sizeX/2), py(y + sizeY/2), px(_model.x + sizeX/2) - px(_model.x - sizeX/2), py(y - sizeY/2) - py(y + sizeY/2));
    // Gravity and buoyancy arrows are shifted sideways by their x offsets, while the drag arrow
    // starts at the centre.
    arrow(g, Color.RED, _model.x + gravityX, y, gravitySizeY);
    arrow(g, new Color(0, 140, 0), _model.x, y, dragSizeY);
    arrow(g, Color.BLUE, _model.x + bouyancyX, y, bouyancySizeY);
  }

  private void arrow(Graphics2D g, Color color, double x, double y, double sizeY) {
    // The arrow is sizeY*arrowUnit model units long; when its tip is higher on screen than its
    // base (y1 < y0), head = 5 sends the barbs downward, back toward the base.
    int x0 = px(x), y0 = py(y), y1 = py(y + sizeY*_model.arrowUnit), head = y1 < y0 ? 5 : -5;
    g.setColor(color);
    g.drawLine(x0, y0, x0, y1);
    // A zero-length arrow has no direction, so it gets no head.
    if (y1 == y0) return;
    g.drawLine(x0, y1, x0 - 4, y1 + head);
    g.drawLine(x0, y1, x0 + 4, y1 + head);
  }

  /**
   * x and y are offsets from the main sphere's centre, and the text is centred horizontally on
   * that point.
   */
  private void text(Graphics2D g, String text, double x, double y, boolean visible) {
    if (!visible) return;
    g.setColor(Color.BLACK);
    g.drawString(text, px(_model.x + x) - g.getFontMetrics().stringWidth(text)/2, py(_model.y + y));
  }
}
