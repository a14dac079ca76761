package de.u2d.vos.server.business.system.check;

/**
 * One check of a system. Subclasses call super.execute() once they actually run; passed and info
 * hold the outcome.
 */
public abstract class SystemCheck {

  protected boolean executed;
  protected boolean passed;
  protected String info;

  public void execute() {
    executed = true;
  }

  /**
   * The simple class name, e.g. "HealthCheck".
   */
  public String getName() {
    return getClass().getSimpleName();
  }

  public boolean isExecuted() {
    return executed;
  }

  public boolean isPassed() {
    return passed;
  }

  public String getInfo() {
    return info;
  }
}
