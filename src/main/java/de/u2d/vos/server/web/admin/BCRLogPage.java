/*
 * An admin controller at admin/bcrlog that renders one overview template. GET shows an empty
 * filter together with per-type counts from the service. POST searches by the bound filter's type
 * and date range and recomputes the counts from that result only. The allTypes attribute is filled
 * from the service for both requests.
 */
package de.u2d.vos.server.web.admin;

import de.u2d.vos.server.business.bcr.BCRLog;
import de.u2d.vos.server.business.bcr.BCRLogService;
import de.u2d.vos.server.web.admin.dto.BCRLogFilter;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("admin/bcrlog")
public class BCRLogPage {

	// -------------------- Attributes --------------------

	private static final String TEMPLATE = "bcrlog/overview";

	// -------------------- Services --------------------

	@Autowired
	BCRLogService bcrLogSrvc;

	// -------------------- Model Attributes --------------------

	@ModelAttribute("allTypes")
	private List<String> allTypes(){
		return bcrLogSrvc.getAllTypes();
	}

	// -------------------- Methods --------------------

	@GetMapping
	public String get(Model model) {
		model.addAttribute("filter", new BCRLogFilter());
		model.addAttribute("countMap", bcrLogSrvc.countRecognitionsByType());
		return TEMPLATE;
	}

	@PostMapping
	public String filter(@ModelAttribute("filter") BCRLogFilter filter, BindingResult bindingResult, Model model){
		List<BCRLog> result = bcrLogSrvc.search(filter.getType(), filter.getDateFrom(), filter.getDateTo());

		// Count types
		Map<String, Long> countMap = result.stream().map(l -> l.getType())
				.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
		model.addAttribute("countMap", countMap);

		// The filter is already in the model through @ModelAttribute("filter"), so the form shows
		// the values that were submitted.
		model.addAttribute("result", result);
		return TEMPLATE;
	}
}
