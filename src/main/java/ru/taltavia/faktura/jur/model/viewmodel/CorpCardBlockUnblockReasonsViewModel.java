package ru.taltavia.faktura.jur.model.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.model.CorpCardReason;

@SuppressWarnings("WeakerAccess")
public class CorpCardBlockUnblockReasonsViewModel extends ViewModel {

    /**
     * Not created here, so it must be assigned before CorpCardBlockUnblockReasonsViewModelRequestListener posts to it.
     */
    public MutableLiveData<Resource<List<CorpCardReason>>> blockReasonsLiveData;

}
