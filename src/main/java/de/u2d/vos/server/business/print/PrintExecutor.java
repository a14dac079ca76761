/*
 * Spring component that runs card print tasks on one background thread. At startup it creates the
 * executor and removes expired jobs. addCardPrintJob gathers the event's field data once, creates
 * jobs through PrintJobService, submits a PrintTask per job, and passes the futures, keyed by job
 * id, back to that service. Because there is a single thread, tasks run one at a time in
 * submission order.
 */
package de.u2d.vos.server.business.print;

import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.FieldTokenMap;
import de.u2d.vos.server.business.field.FieldType;
import de.u2d.vos.server.business.impact.ImpactService;
import de.u2d.vos.server.ventari.api.VentariClient;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PrintExecutor {
    
    private ExecutorService executor;
    
    @Autowired
    private PrintJobService pjs;
    
    @Autowired
    private FieldService fs;
    
    @Autowired
    private ImpactService is;
    
    @PostConstruct
    private void init() {
        executor = Executors.newSingleThreadExecutor();
        
        // initially delete expired jobs
        pjs.deleteExpiredJobs();
    }
    
    @PreDestroy
    private void destroy() {
        // Stops new submissions; tasks already queued still run.
        if(executor != null) executor.shutdown();
    }
    
    public void addCardPrintJob(Configuration config, CardTemplate template, Integer[] participantIds, String userLogin, String authToken, String lang) {
        Set<Field> allFields = fs.getFieldsToEvent(config.getEvent());
        FieldTokenMap fieldTokenMap = new FieldTokenMap(allFields, lang);

        // Maps each upload field's token to its Ventari id; two upload fields with the same token
        // make toMap throw IllegalStateException.
        Map<String, Integer> uploadFields = allFields.stream()
			.filter(f -> f.isType(FieldType.UPLOAD))
			.collect(Collectors.toMap(f -> f.getToken(), f -> f.getVentariId()));
        
        List<CardPrintJob> printJobs = pjs.createCardPrintJobs(config, template, Arrays.asList(participantIds));
        // Keeps the results in job order, keyed by job id.
        LinkedHashMap<String, Future<PrintTaskResult>> resultMap = new LinkedHashMap<>();

        // One builder, set for the event and auth token, is shared by every task.
        VentariClient.Builder vcBuilder = new VentariClient.Builder().forEvent(config.getEvent()).withAuth(authToken);
        
        for(CardPrintJob cardPrintJob : printJobs) {
            PrintTask task = new PrintTask(
                    is, fs, userLogin, cardPrintJob.getConfiguration().getCardPrintConfig(),
                    cardPrintJob.getParticipantId(), cardPrintJob.getCardTemplate(), fieldTokenMap, uploadFields, vcBuilder
            );
            resultMap.put(cardPrintJob.getId(), executor.submit(task));
        }
        
        // This method does not wait on the futures itself.
        pjs.handleCardPrintResults(resultMap);
        
    }
    
}
