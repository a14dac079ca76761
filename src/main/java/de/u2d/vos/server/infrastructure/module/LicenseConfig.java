/*
 * Holds one on/off flag per VosModule, filled from the decrypted license JSON. The constructor
 * switches every module off, which is the default when no license can be read.
 */
package de.u2d.vos.server.infrastructure.module;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class LicenseConfig {

  private Map<VosModule, Boolean> moduleActivations = new HashMap<>();

  public LicenseConfig() {
    for (VosModule vm : VosModule.values()) {
      moduleActivations.put(vm, false);
    }
  }

  /**
   * sorted() uses enum declaration order, so {SMS=true, PARTICIPANT=true, THEME=false} gives
   * [PARTICIPANT, SMS].
   */
  public List<VosModule> getActiveModules() {
    return moduleActivations.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).sorted().collect(Collectors.toList());
  }

  public boolean isActive(VosModule module) {
    return moduleActivations.get(module);
  }

  public Map<VosModule, Boolean> getModuleActivations() {
    return moduleActivations;
  }

  /**
   * Replaces the whole map, so modules the new map lacks get no entry at all.
   */
  public void setModuleActivations(Map<VosModule, Boolean> moduleActivations) {
    this.moduleActivations = moduleActivations;
  }
}
