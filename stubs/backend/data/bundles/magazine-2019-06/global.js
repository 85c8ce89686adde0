// The story page's "When?" text calls this: it shows or hides the page's note.
function toggleNote(popupId) {
    console.log("toggleNote " + popupId);
    _ste.fireEvent(JSON.stringify({actionType: "TogglePopup", popupId: popupId}));
}
