/*
 * Builds a plain-text dump of monitored-object type metadata. For each TSIM component it fetches
 * all monitor types by server ID, then appends each type's ID and the IDs and unique names of its
 * attributes. Servers without metadata are skipped, and the result is an empty string when nothing
 * is found.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.api.dto.im.AttributeMeta;
import com.zaldetra.truesight.api.dto.im.MOTypeInfo;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.extended.meta.MetaDao;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.rest.exception.RESTInvocationException;

import java.util.List;
import java.util.Optional;

public class Meta implements IMeta {

	@Override
	public Object add() throws RESTInvocationException {
		StringBuffer strBuffer = new StringBuffer();
		System.out.println("getMeta started");
		Optional<List<IComponentType>> dataProvidersOpt = ComponentsDAO.getComponentsByType("TSIM");
		if (dataProvidersOpt.isPresent()) {
			List<IComponentType> dataProviders = dataProvidersOpt.get();
			for (IComponentType dp:dataProviders) {
				// The same empty first argument is passed for every server, and a server whose
				// lookup returns an empty Optional is skipped instead of failing the whole dump.
				Optional<List<MOTypeInfo>> allMetaOpt = MetaDao.getInstance().getAllMonitorTypes("", dp.getServerID());
				if (!allMetaOpt.isPresent())
					continue;
				
				List<MOTypeInfo> allMetaInfo = allMetaOpt.get();
				for (MOTypeInfo metaInfo:allMetaInfo) {
					strBuffer.append("\n\nServerID ->").append(dp.getServerID()).append(" MOTypeID ").append(metaInfo.getMOTypeMeta().getMOTypeId())
					.append("\n").append("Attributes ");
					AttributeMeta[] attrMetaList = metaInfo.getAttributes();
					for (AttributeMeta attributeMeta:attrMetaList) {
						// Each attribute is appended on the same line as a tab, its ID, a colon
						// and its unique name, for example a tab then 5:name.
						strBuffer.append("\t"+attributeMeta.getAttrId()).append(":"+attributeMeta.getUniqueName());
					}
				}
			}
		}
		return strBuffer.toString();
	}

}
