/*
 * Shows and saves the single signature pad configuration: a GET loads it from
 * SignaturePadConfigService into the model, and a save post binds the form, stores it and shows
 * the same page again.
 */
package de.u2d.vos.server.web.admin.signature;

import de.u2d.vos.server.business.signature.SignaturePadConfig;
import de.u2d.vos.server.business.signature.SignaturePadConfigService;
import de.u2d.vos.server.infrastructure.MessageResolver;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@VosModuleConditional(VosModule.SIGN)
@RequestMapping("/admin/a/signature-pad")
public class SignaturePadConfigPage {
	private static final String TEMPLATE_ENTITY = "signaturepad/entity";

	@Autowired
	private MessageResolver msg;

	@Autowired
	private SignaturePadConfigService signaturePadConfigSrvc;

	@GetMapping
	public String loadSignaturePadConfig(Model m) {
		m.addAttribute("signaturePadConfig", signaturePadConfigSrvc.loadSignaturePadConfig());
		return TEMPLATE_ENTITY;
	}

	@PostMapping(params = "save")
	public String saveSignaturePadConfig(SignaturePadConfig spc, BindingResult br, Model m) {
		// No validator is called, so only conversion errors from binding send the form back
		// unsaved.
		if (br.hasErrors()) {
			return TEMPLATE_ENTITY;
		} else {
			// The instance the service returns replaces the bound one in the model, next to a
			// success alert, so the page shows what was stored.
			spc = signaturePadConfigSrvc.saveSignaturePadConfig(spc);
			m.addAttribute("alertSuccess", msg.get("signaturepadconfig.action.result.updated"));
			m.addAttribute("signaturePadConfig", spc);
			return TEMPLATE_ENTITY;
		}
	}
}
