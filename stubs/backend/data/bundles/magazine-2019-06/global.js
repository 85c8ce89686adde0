// The story page's "When?" text calls this: it shows or hides the page's note.
function toggleNote(popupId) {
    console.log("toggleNote " + popupId);
    _ste.fireEvent(JSON.stringify({actionType: "TogglePopup", popupId: popupId}));
}
// Logged while the issue opens, before any page has its engine.
console.log("global.js loaded");
