package de.u2d.vos.server.business.bcr;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class BCRLogService {
	
	@Autowired
	BCRLogRepo bcrLogRp;
	
	/**
	 * Runs one count query per type. The LinkedHashMap keeps the ascending order of getAllTypes.
	 */
	public LinkedHashMap<String, Long> countRecognitionsByType() {
		LinkedHashMap<String, Long> result = new LinkedHashMap<String, Long>();
		
		bcrLogRp.getAllTypes().forEach(t -> result.put(t, bcrLogRp.countByType(t)));
		
		return result;
	}
	
	/**
	 * Records one recognition of the given type (the BCR tool) now.
	 */
	public void log(String type) {
		BCRLog log = new BCRLog();
		log.setId(UUID.randomUUID().toString());
		log.setType(type);
		log.setDate(new Date());
		bcrLogRp.save(log);
	}
	
	public List<String> getAllTypes() {
		return bcrLogRp.getAllTypes();
	}
	
	public List<BCRLog> search(String type, Date dateFrom, Date dateTo) {
		
		// An empty type means no type filter.
		if(type != null && type.isEmpty()) {
			type = null;
		}
		
		// Widens the range to whole days in the default time zone. An input at 14:30 gives
		// 00:00:00.000 as the start and 23:59:59.999 of that day as the end.
		if(dateFrom != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateFrom);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			dateFrom = cal.getTime();
		}
		if(dateTo != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateTo);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			dateTo = cal.getTime();
		}
		
		return bcrLogRp.getByTypeAndDates(type, dateFrom, dateTo);
	}
	
}
