/*
 * Puts the default name-to-factory map into a MediatorFactory, keyed by the MediatorType strings;
 * the JvmName makes Java callers see this file's functions on MediatorFactoryKt.
 */
@file:JvmName("MediatorFactoryKt")

package com.drabenex.xads.mediation.domain

import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.model.MediatorType
import com.drabenex.xads.mediation.infrastructure.provideAdmobMediator
import com.drabenex.xads.mediation.infrastructure.provideDFPBannerMediator
import com.drabenex.xads.mediation.infrastructure.provideMopubBannerMediator
import com.drabenex.xads.mediation.infrastructure.provideXMediatorBannerMediator

/**
 * Holds one entry each for admob, xmediator, dfp and mopub; pollfish has no factory here, so
 * create returns null for it.
 */
private val MEDIATOR_FACTORY_MAPPER: Map<String, (MediationAPI.XPredidService) -> Mediator> = mapOf(
    MediatorType.ADMOB to { provideAdmobMediator(it) },
    MediatorType.XMEDIATOR to { provideXMediatorBannerMediator(it) },
    MediatorType.DFP to { provideDFPBannerMediator(it) },
    MediatorType.MOPUB to { provideMopubBannerMediator(it) }
)

/**
 * The map defaults to the table above, so a caller that omits it must pass prebidService by name.
 */
fun provideMediatorFactory(
    mediatorFactoryMapper: Map<String, (MediationAPI.XPredidService) -> Mediator> = MEDIATOR_FACTORY_MAPPER,
    prebidService: MediationAPI.XPredidService
): MediatorFactory {
    return MediatorFactory(mediatorFactoryMapper, prebidService)
}
